package com.ta2.sdk.unity;

import com.ta2.sdk.TUnity3DActivity;

public class MainActivity extends TUnity3DActivity {
}
