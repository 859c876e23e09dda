/*
 * Declares an empty final class with no fields or methods.
 */
package com.yd.saas.hm.adx.ad.manger;

public final class BaseAdManager$$ExternalSyntheticBackport1 {
}
