/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.yd.saas.hm.adx.util;

public final class AdxReportUtils$$ExternalSyntheticBackport0 {
}
