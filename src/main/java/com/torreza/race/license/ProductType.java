/*
 * Product kinds, each carrying a lowercase name equal to its constant.
 */
package com.torreza.race.license;

public enum ProductType {
	unknown("unknown"),
	voucher("voucher"),
	appoftheday("appoftheday"),
	appgratis("appgratis"),
	appgratis_tunnel("appgratis_tunnel"),
	appgratis_tunnel_full("appgratis_tunnel_full"),
	full_version("full_version"),
	flashlight("flashlight");

	private String productName;

	private ProductType(String productName) {
		this.productName = productName;
	}

	/**
	 * Matches ignore case; null and any unmatched text give unknown. For example, "Full_Version"
	 * gives full_version and "pro" gives unknown.
	 */
	public static ProductType fromString(String s){
		String type = s;
		if (type==null){type = "unknown";}
		for (ProductType pt:ProductType.values()) {
			if (type.equalsIgnoreCase(pt.productName.replace(" ", ""))){
				return pt;
			}
		}
		return ProductType.unknown;
	}
}
