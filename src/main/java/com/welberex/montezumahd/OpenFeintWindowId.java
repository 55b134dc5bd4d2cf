package com.welberex.montezumahd;

/**
 * Represents an openfeint window identifier
 */
public enum OpenFeintWindowId {
	/**
	 * Each constant selects one dashboard page in OnlineApi.ShowOpenFeintDashboard.
	 */
	OpenFeintWindowIDChooseInteface,
	OpenFeintWindowIDHighscores,
	OpenFeintWindowIDAchievments,
}
