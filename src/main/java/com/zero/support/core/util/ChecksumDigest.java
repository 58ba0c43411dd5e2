package com.zero.support.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Checksum;

/**
 * An MD5 digest usable as a Checksum (for CheckedOutputStream); getDigest gives the 16 bytes of
 * what was written.
 */
public class ChecksumDigest implements Checksum {
    private final MessageDigest digest;

    public ChecksumDigest() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void update(int b) {
        digest.update((byte) b);
    }

    @Override
    public void update(byte[] b, int off, int len) {
        digest.update(b, off, len);
    }

    @Override
    public long getValue() {
        try {
            byte[] bytes = ((MessageDigest) digest.clone()).digest();
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (bytes[i] & 0xFF);
            }
            return value;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void reset() {
        digest.reset();
    }

    public byte[] getDigest() {
        return digest.digest();
    }
}
