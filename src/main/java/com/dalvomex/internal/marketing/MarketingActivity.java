/*
 * Empty FragmentActivity subclass that adds no behaviour of its own.
 */
package com.dalvomex.internal.marketing;

import android.support.v4.app.FragmentActivity;

public class MarketingActivity extends FragmentActivity {
}
