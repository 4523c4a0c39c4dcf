/*
 * Maps the manufacturer string from Build.MANUFACTURER to the ordinal of a brand constant in
 * EnumSystem, comparing case-insensitively against a fixed list of names and falling back to the
 * unknown-brand ordinal.
 */
package com.garleto.garleto.utils;

import android.os.Build;

public class CommonSystem {

	/**
	 * An ordinal is returned rather than the enum, so any caller comparing against stored ints
	 * depends on EnumSystem's declaration order; reordering its constants changes every returned
	 * value.
	 */
	public static int getBrandType() {
		String brand = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_XIAOMI.ordinal();
        } else if ("huawei".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_HUAWEI.ordinal();
        } else if ("samsung".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_SAMSUNG.ordinal();
        } else if ("oppo".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_OPPO.ordinal();
        } else if ("vivo".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_VIVO.ordinal();
        } else if ("letv".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_LETV.ordinal();
        } else if ("zte".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_ZTE.ordinal();
        } else if ("lenovo".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_LENOVO.ordinal();
        } else if ("song".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_SONG.ordinal();
        } else if ("lg".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_LG.ordinal();
        } else if ("htc".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_HTC.ordinal();
        } else if ("nokia".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_NOKIA.ordinal();
        } else if ("oneplus".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_ONEPLUS.ordinal();
        } else if ("motorola".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_MOTO.ordinal();
        } else if ("nubia".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_NUBIA.ordinal();
        } else if ("360".equalsIgnoreCase(brand) || "qiku".equalsIgnoreCase(brand)) {
			return EnumSystem.EN_BRAND_360.ordinal();
        } else {
            // A null MANUFACTURER also ends here, since equalsIgnoreCase called on a literal
            // returns false for null.
            return  EnumSystem.EN_BRAND_UNKNOWN.ordinal();
        }
	}
}
