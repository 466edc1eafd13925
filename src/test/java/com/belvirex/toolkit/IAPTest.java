/*
 * Robolectric tests of in-app purchases through FunctionLibrary, where PaidFlow scripts the
 * billing outcome of the next purchase. Each test starts with recorded calls cleared, no payment
 * scripted, the Play Store package installed, a fresh activity and a Wi-Fi network. Every purchase
 * must end in exactly one of two answers, purchase failed or consume success, checked by
 * expectAnswer, which then clears the record for the next purchase.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.android.billingclient.api.PaidFlow;
import com.android.billingclient.api.Purchase;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
	private static final String FAILED = "nativeOnPurchaseFailed";
	private static final String CONSUMED = "nativeOnConsumeSuccess";

	@Before
	public void start() {
		ShadowFunctionLibrary.reset();
		// Unpaid by default, so a test opts into a payment with pay.
		PaidFlow.unpaid();
		setPlayStore(true);
		Robolectric.buildActivity(AppActivity.class).setup();
		setOnline(true);
	}

	@Test
	public void unpaidPurchaseFails() {
		FunctionLibrary.initializeIAP();
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(FAILED);
	}

	@Test
	public void paidPurchaseIsConsumed() {
		// The second argument is an action run during the flow; here there is none.
		PaidFlow.pay(Purchase.PurchaseState.PURCHASED, null);
		FunctionLibrary.initializeIAP();
		FunctionLibrary.purchase("remove_ads");
		assertEquals("remove_ads", expectAnswer(CONSUMED).args[0]);
	}

	@Test
	public void purchaseConnectsFirstAndFailsWithoutBillingService() {
		// Without the Play Store package there is no billing service to connect to.
		setPlayStore(false);
		FunctionLibrary.initializeIAP();
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(FAILED);
		// With the Play Store back, a purchase alone connects and goes on.
		setPlayStore(true);
		PaidFlow.pay(Purchase.PurchaseState.PURCHASED, null);
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(CONSUMED);
	}

	@Test
	public void everyFailureAnswersPurchaseFailed() {
		FunctionLibrary.initializeIAP();
		// No product can have this ID.
		FunctionLibrary.purchase("Remove Ads");
		expectAnswer(FAILED);
		setOnline(false);
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(FAILED);
		setOnline(true);
		// Payment pending: nothing granted yet.
		PaidFlow.pay(Purchase.PurchaseState.PENDING, null);
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(FAILED);
		// Paid, but the network drops before the purchase is consumed.
		PaidFlow.pay(Purchase.PurchaseState.PURCHASED, () -> setOnline(false));
		FunctionLibrary.purchase("remove_ads");
		expectAnswer(FAILED);
	}

	// The purchase gets exactly one answer, the one named; the record is then cleared.
	private static ShadowFunctionLibrary.Call expectAnswer(String name) {
		ShadowFunctionLibrary.Call answer = ShadowFunctionLibrary.await(name, 5000);
		assertNotNull(name, answer);
		// Idles a little longer so a late second answer would be counted.
		ShadowFunctionLibrary.idle(100);
		long answers = ShadowFunctionLibrary.calls().stream().filter(c -> c.name.equals(FAILED) || c.name.equals(CONSUMED)).count();
		assertEquals(1, answers);
		// Cleared so the next call counts only new answers.
		ShadowFunctionLibrary.reset();
		return answer;
	}

	private static void setOnline(boolean online) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline means capabilities with no transport; online adds Wi-Fi.
		NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
		if (online) {
			shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		}
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
	}

	private static void setPlayStore(boolean installed) {
		Context app = RuntimeEnvironment.getApplication();
		if (installed) {
			PackageInfo playStore = new PackageInfo();
			playStore.packageName = "com.android.vending";
			shadowOf(app.getPackageManager()).installPackage(playStore);
		} else {
			shadowOf(app.getPackageManager()).removePackage("com.android.vending");
		}
	}
}
