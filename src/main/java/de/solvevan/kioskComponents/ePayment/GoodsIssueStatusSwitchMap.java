/*
 * Maps each GoodsIssueStatus constant's ordinal to a fixed case number from 1 to 4, so a switch
 * can run on stable ints rather than on ordinals.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

// auto generated class for switch/case on GoodsIssueStatus enum values
final class GoodsIssueStatusSwitchMap {
	static final int[] map = new int[AbstractEFTDevice.GoodsIssueStatus
			.values().length];

	static {
		// If the constant is missing at run time, the NoSuchFieldError is swallowed and its slot
		// keeps the default 0.
		try {
			map[AbstractEFTDevice.GoodsIssueStatus.COMMITTED.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}

		try {
			map[AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}

		try {
			map[AbstractEFTDevice.GoodsIssueStatus.IDLE.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}

		try {
			map[AbstractEFTDevice.GoodsIssueStatus.STARTED.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}

	}
}
