/*
 * Holds a list row's text view so a recycled row can skip findViewById.
 */
package com.ta2.channel.ui;

import android.widget.TextView;

class PhoneAreaCodeViewHolder {
    TextView tv_msgTextView;
}
