/*
 * Bridges the plugin channel and native code in both directions: the public static methods are the
 * calls native code makes into the channel, and the static native methods carry results back. Each
 * result bound for native code is posted to the main looper, so native code gets its callbacks on
 * the UI thread whatever thread the channel fires them on. Login and logout events go either to a
 * one-shot callback held by the plugin channel or, when none is held, to native code together with
 * showing or hiding the toolbar. initPluginChannel has to run before init, login or logout events
 * can reach native code, since it installs the init callback and the user listener.
 */
package com.ta2.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TNativeStub {

    /**
     * Shared channel singleton; every method here works on this one instance.
     */
    private static TPluginChannel pluginChannel = TPluginChannel.getInstance();

    public static void initPluginChannel() {
        // Registers the init callback and the user listener that receive all later init, login and
        // logout events from the channel.
        pluginChannel.init(
            new TInf.ISDKInitCallback() {
                @Override
                public void onInitSuccess() {
                    // Posting instead of calling directly keeps native callbacks on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            TNativeStub.onInitSuccess();
                        }

                    });
                }

                @Override
                public void onInitFailed(final int errCode, final String errMsg) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            TNativeStub.onInitFailed(errCode, errMsg);
                        }

                    });
                }
            },

            new TInf.ISDKUserListener() {
                @Override
                public void onLoginSuccess(final String tsdkUserId, final String tsdkToken, final String channelUserId, final String channelToken) {
                    Log.d("ta2", "TNativeStub::onLoginSuccess");
                    // When the plugin channel holds a login callback, as in the switchAccount
                    // flow, only that callback sees the result, and it is then cleared so the next
                    // plain login goes back to native code; otherwise native code is told and the
                    // toolbar is shown.
                    if (pluginChannel.getLoginCallback() != null) {
                        Log.d("ta2", "pluginChannel.getLoginCallback()::onLoginSuccess");
                        pluginChannel.getLoginCallback().onLoginSuccess(tsdkUserId, tsdkToken, channelUserId, channelToken);
                        // Clearing right after the call makes the held callback one-shot.
                        pluginChannel.setLoginCallback(null);
                    } else {
                        Log.d("ta2", "no pluginChannel.getLoginCallback()");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TNativeStub.onLoginSuccess(tsdkUserId, tsdkToken, channelUserId, channelToken);
                                Log.d("ta2", "ts");
                                pluginChannel.showToolbar();
                            }

                        });
                    }
                }

                @Override
                public void onLoginFailed(final int errCode, final String errMsg) {
                    // Same routing as login success, but the failure path leaves the toolbar
                    // alone.
                    if (pluginChannel.getLoginCallback() != null) {
                        pluginChannel.getLoginCallback().onLoginFailed(errCode, errMsg);
                        pluginChannel.setLoginCallback(null);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TNativeStub.onLoginFailed(errCode, errMsg);
                            }

                        });
                    }
                }

                @Override
                public void onLogout() {
                    // A held logout callback takes the event and is cleared; with none, native
                    // code is told and the toolbar is hidden, mirroring login success.
                    if (pluginChannel.getLogoutCallback() != null) {
                        pluginChannel.getLogoutCallback().onLogout();
                        pluginChannel.setLogoutCallback(null);
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TNativeStub.onLogout();
                                pluginChannel.hideToolbar();
                            }

                        });
                    }
                }

            }
        );
    }

    public static String getChannelUserData(String key) {
        return pluginChannel.getChannelUserData(key);
    }

    public static void login() {
        // Passing null leaves no one-shot callback, so the user listener above forwards the result
        // to native code.
        pluginChannel.login(null);
    }

    public static void logout() {
        // A null callback sends the logout event down the listener's native path.
        pluginChannel.logout(null);
    }

    public static void pay(String payInfo) {
        // A new pay callback is built per call, and both outcomes are posted to native code on the
        // main thread.
        pluginChannel.pay(payInfo, new TInf.ISDKUPayCallback() {
            @Override
            public void onPayFinish() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TNativeStub.onPayFinish();
                    }
                });
            }

            @Override
            public void onPayFailed(final int errCode, final String errMsg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TNativeStub.onPayFailed(errCode, errMsg);
                    }
                });
            }
        });

    }

    public static void submitData(int operate, String extraData) {
        pluginChannel.submitData(operate, extraData);
    }


    public static void switchAccount() {
        // The channel in use returns true here, so its own switch call is taken; the other branch
        // emulates a switch by logging out and then logging in again.
        if (pluginChannel.supportSwitchAccountInf()) {
            pluginChannel.switchAccount();
        } else {
            // The logout callback first tells native code and hides the toolbar, then starts a
            // fresh login whose callback reports to native code and shows the toolbar on success.
            pluginChannel.logout(new TInf.ISDKLogoutCallback() {
                @Override
                public void onLogout() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            TNativeStub.onLogout();
                            pluginChannel.hideToolbar();
                        }
                    });

                    // Starts on the logout callback's thread right after the post, so the new
                    // login may begin before native code has handled the logout notice.
                    pluginChannel.login(new TInf.ISDKLoginCallback() {
                        @Override
                        public void onLoginSuccess(final String tsdkUserId, final String tsdkToken, final String channelUserId, final String channelToken) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TNativeStub.onLoginSuccess(tsdkUserId, tsdkToken, channelUserId, channelToken);
                                    pluginChannel.showToolbar();
                                }
                            });
                        }

                        @Override
                        public void onLoginFailed(final int errCode, final String errMsg) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    TNativeStub.onLoginFailed(errCode, errMsg);
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    public static void exit() {
        // Each of the three exit outcomes goes to its own native method on the main thread.
        pluginChannel.exit(new TInf.ISDKExitCallback() {
            @Override
            public void onGameExit() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TNativeStub.onGameExit();
                    }
                });
            }

            @Override
            public void onChannelConfirmExit() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TNativeStub.onChannelConfirmExit();
                    }
                });
            }

            @Override
            public void onChannelCancelExit() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TNativeStub.onChannelCancelExit();
                    }
                });
            }
        });
    }

    /**
     * onJniEnvPrepare runs before onChannelConfig, so native code is set up before it receives the
     * channel id and name from the channel configuration.
     */
    static void prepareJniEnv() {
        TNativeStub.onJniEnvPrepare();
        TNativeStub.onChannelConfig(pluginChannel.getConf().getChannelId(), pluginChannel.getConf().getChannelName());
    }

    /**
     * Turns on both local and remote logging; closeLog turns both off.
     */
    public static void openLog() {
        TLog.openLocalLog();
        TLog.openRemoteLog();
    }

    public static void closeLog() {
        TLog.closeLocalLog();
        TLog.closeRemoteLog();
    }

    public static void initPluginAdvert() {
    }

    /**
     * Returns false for every ad type, and the other ad methods do nothing, so callers see ads as
     * unavailable.
     */
    public static boolean isAdTypeSupported(int adType) {
        return false;
    }

    public static void preloadAds() {
    }

    public static void showAds(int adType) {
    }

    public static void hideAds(int adType) {
    }

    /**
     * The result callbacks are called only from main-looper posts in this class, while
     * onJniEnvPrepare and onChannelConfig are called directly on prepareJniEnv's caller thread.
     */
    static native void onInitSuccess();

    static native void onInitFailed(int errCode, String errMsg);

    static native void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken);

    static native void onLogout();

    static native void onLoginFailed(int errCode, String errMsg);

    static native void onPayFinish();

    static native void onPayFailed(int errCode, String errMsg);

    static native void onGameExit();

    static native void onChannelConfirmExit();

    static native void onChannelCancelExit();

    static native void onChannelConfig(int channelId, String channelName);

    static native void onJniEnvPrepare();

}
