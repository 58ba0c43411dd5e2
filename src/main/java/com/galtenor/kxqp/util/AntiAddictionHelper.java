package com.galtenor.kxqp.util;

/**
 * The anti-addiction check under the name RankingDetailActivity imports; RealNameGuard holds it.
 */
public class AntiAddictionHelper extends RealNameGuard {
}
