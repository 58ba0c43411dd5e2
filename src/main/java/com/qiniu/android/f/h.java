package com.qiniu.android.f;

public class h {
    public static byte[] a(String ip) {
        byte[] bytes = new byte[4];
        int length = ip.length();
        if (length == 0 || length > 15) {
            return null;
        }
        long l = 0;
        // i for index of 'ip' string, ii for index of bytes array.
        int chr, i, ii;
        for (i = 0, ii = 0; i < length; i++) {
            chr = ip.charAt(i);
            if (chr == '.') {
                if ((l < 0 || l > 255) || (ii == 3)) {
                    return null;
                }
                bytes[ii++] = (byte) (l & 0xFF);
                l = 0;
            } else {
                if ((chr = Character.digit(chr, 10)) < 0) {
                    return null;
                }
                l *= 10;
                l += chr;
            }
        }
        if (l < 0 || l >= Math.pow(2, (4 - ii) * 8)) {
            return null;
        }
        switch (ii) {
            case 0:
                bytes[0] = (byte) (l >> 24 & 0xFF);
            case 1:
                bytes[1] = (byte) (l >> 16 & 0xFF);
            case 2:
                bytes[2] = (byte) (l >> 8 & 0xFF);
            case 3:
                bytes[3] = (byte) (l >> 0 & 0xFF);
        }
        return bytes;
    }

    public static byte[] b(String ip) {
        if (ip.length() < 2) {
            return null;
        }
        char[] digits = ip.toCharArray();
        byte[] bytes = new byte[16];
        int length = digits.length;
        int further = ip.indexOf("%");
        if (further == length - 1) {
            return null;
        }
        if (further != -1) {
            length = further;
        }

        int i;
        if (digits[0] == ':') {
            if (digits[1] != ':') {
                return null;
            }
            i = 1;
        } else {
            i = 0;
        }

        // start of the current group, an embedded IPv4 part is taken from here
        int groupStart = i;
        int c = 0;
        int zones = 0;
        int bytesIndex = 0;
        int compressBegin = -1;
        while (i < length) {
            int ii = i + 1;
            char chr = digits[i];
            int metaChar = Character.digit(chr, 16);
            if (metaChar != -1) {
                c = c << 4 | metaChar;
                if (c > 0xffff) {
                    return null;
                }
                i = ii;
                zones = 1;
                continue;
            }
            if (chr == ':') {
                if (zones == 0) {
                    if (compressBegin != -1) {
                        return null;
                    }
                    i = ii;
                    groupStart = i;
                    compressBegin = bytesIndex;
                    continue;
                }
                if (ii == length) {
                    return null;
                }
                if (bytesIndex + 2 > 16) {
                    return null;
                }
                bytes[bytesIndex++] = (byte) (c >> 8 & 255);
                bytes[bytesIndex++] = (byte) (c & 255);
                i = ii;
                groupStart = i;
                c = 0;
                zones = 0;
                continue;
            }
            if (chr == '.' && bytesIndex + 4 <= 16) {
                String dest = ip.substring(groupStart, length);
                int coms = 0;
                int c2 = 0;
                while ((c2 = dest.indexOf(46, c2)) != -1) {
                    coms++;
                    c2++;
                }
                if (coms != 3) {
                    return null;
                }
                byte[] bytsv4 = a(dest);
                if (bytsv4 == null) {
                    return null;
                }
                for (int comletIndex = 0; comletIndex < 4; comletIndex++) {
                    bytes[bytesIndex++] = bytsv4[comletIndex];
                }
                zones = 0;
                break;
            }
            return null;
        }

        if (zones != 0) {
            if (bytesIndex + 2 > 16) {
                return null;
            }
            bytes[bytesIndex++] = (byte) (c >> 8 & 255);
            bytes[bytesIndex++] = (byte) (c & 255);
        }
        if (compressBegin != -1) {
            int compressLength = bytesIndex - compressBegin;
            if (bytesIndex == 16) {
                return null;
            }
            // move the groups after "::" to the end and zero the gap
            for (int k = 1; k <= compressLength; k++) {
                int from = compressBegin + compressLength - k;
                bytes[16 - k] = bytes[from];
                bytes[from] = (byte) 0;
            }
            bytesIndex = 16;
        }

        if (bytesIndex != 16) {
            return null;
        }
        byte[] inetAddress = a(bytes);
        return inetAddress != null ? inetAddress : bytes;
    }

    public static boolean c(String ip) {
        return b(ip) != null;
    }

    public static byte[] a(byte[] ipv6Bytes) {
        if (b(ipv6Bytes)) {
            byte[] ipv4 = new byte[4];
            System.arraycopy(ipv6Bytes, 12, ipv4, 0, 4);
            return ipv4;
        }
        return null;
    }

    private static boolean b(byte[] ipv6Bytes) {
        if (ipv6Bytes.length < 16) return false;
        return ipv6Bytes[0] == '\u0000'
                && ipv6Bytes[1] == 0
                && ipv6Bytes[2] == 0
                && ipv6Bytes[3] == 0
                && ipv6Bytes[4] == 0
                && ipv6Bytes[5] == 0
                && ipv6Bytes[6] == 0
                && ipv6Bytes[7] == 0
                && ipv6Bytes[8] == 0
                && ipv6Bytes[9] == 0
                && ipv6Bytes[10] == -1
                && ipv6Bytes[11] == -1;
    }


}
