package com.android.billingclient;

public final class R {
  private R() {}

  /**
   * XML resource.
   */
  public static final class xml {
    private xml() {}
    public static final int com_android_billingclient_phenotype = 2131886080;
  }

  /**
   * Raw resource.
   */
  public static final class raw {
    private raw() {}
    public static final int com_android_billingclient_registration_info = 2131623981;
    public static final int com_android_billingclient_heterodyne_info = 2131623980;
  }
}
