package com.Fenvario.prependcountrycodefree;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The free allowance: the credit the user holds, the rating flag and the one-time offer.
 */
public class Utility {

    public static int GetAllowedCount(Context context) {
        return MySharedPreference.GetSharedPref(context, MySharedPreference.UserCredit);
    }

    public static void IncreaseUserCredit(Context context, int credit) {
        MySharedPreference.SetSharedPref(context, MySharedPreference.UserCredit, GetAllowedCount(context) + credit);
    }

    public static boolean GetIsNotAlreadyRated(Context context) {
        return !MySharedPreference.GetStatus(context, "IsAlreadyRated");
    }

    public static void SetIsAlreadyRated(Context context) {
        MySharedPreference.SetStatus(context, "IsAlreadyRated", true);
    }

    /**
     * Says whether the purchase-or-ads offer was shown before, and marks it shown.
     */
    public static boolean GetIsAlertShown(Context context) {
        boolean shown = MySharedPreference.GetStatus(context, "IsPurchaseOrAdsAlertShown");
        MySharedPreference.SetStatus(context, "IsPurchaseOrAdsAlertShown", true);
        return shown;
    }

    /**
     * Asks the vendor's server for the free allowance. The answer is stored as FreeCountFromWeb,
     * and as the user's credit when no credit was ever set. When the server can't be reached,
     * nothing changes.
     */
    public static void GetFreeCountFromWeb(Context context) {
        String server = MySharedPreference.GetSharedPrefString(context, MySharedPreference.ServerUrl);
        if (server.isEmpty())
            server = context.getString(R.string.server_url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/api/FreeCount").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                int freeCount = Integer.parseInt(reader.readLine().trim());
                MySharedPreference.SetSharedPref(context, MySharedPreference.FreeCountFromWeb, freeCount);
                if (!MySharedPreference.Contains(context, MySharedPreference.UserCredit))
                    MySharedPreference.SetSharedPref(context, MySharedPreference.UserCredit, freeCount);
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(context, ex);
        }
    }
}
