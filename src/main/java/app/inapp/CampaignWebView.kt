/*
 * A full-screen WebView that shows in-app campaign HTML and gives the page a JavaScript bridge
 * object. The view configures itself when it is built. show() posts to the main thread, wraps the
 * campaign HTML with a script that defines window._elretia_native and the safe-area values, and
 * loads the result. hideWithAnimation() calls that bridge object from native code, so it depends
 * on a page loaded by show(). remove() hides and blanks the view, then destroys it after a delay.
 * After that the instance can't be used again. The three nested logger classes behave the same
 * way.
 */
package app.inapp

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import model.LogLevel
import app.util.Logger
import app.util.MainThread
import app.util.WindowInsetsHelper

class CampaignWebView(context: Context) : WebView(context) {
    /**
     * Runs while the WebView is being constructed, so the settings are in place before show()
     * loads any content.
     */
    init {
        configureSettings()
    }

    /**
     * Receives the value returned by hideWithAnimation's script and ignores it on purpose.
     */
    private fun onScriptResult(result: String) {
        // 스크립트 결과는 사용하지 않음
    }

    private fun configureSettings() {
        settings.apply {
            // JavaScript must be on, or the bridge object injected by buildHtml is never defined
            // and the page's hide, click and track calls do nothing.
            javaScriptEnabled = true
            domStorageEnabled = true

            // 캠페인 뷰에서는 새창 링크를 지원하지 않음
            setSupportMultipleWindows(false)

            // 캐시 설정
            cacheMode = WebSettings.LOAD_DEFAULT

            // 보안 설정
            allowFileAccess = false
            // With both file and content access off, the page can only load its inline HTML and
            // network resources.
            allowContentAccess = false

            // 이미지 로딩 설정
            loadsImagesAutomatically = true
            // Wide viewport together with overview mode makes the page honour its viewport meta
            // tag and fit its width to the view.
            useWideViewPort = true
            loadWithOverviewMode = true

            // 혼합 콘텐츠 차단
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // Fills the parent container so the campaign covers the whole host layout.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        alpha = 1f
        // A transparent background lets the host screen show through wherever the campaign page
        // paints nothing.
        setBackgroundColor(Color.TRANSPARENT)

        // Focus in touch mode lets form fields in the campaign page receive keyboard input.
        isFocusable = true
        isFocusableInTouchMode = true
        scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

        CampaignLogger().debug { "WebView configured and ready for use" }
    }

    /**
     * Shows the campaign HTML within a full-screen WebView and inserts a native script that exposes
     * client APIs and safe-area metrics.
     *
     * The provided HTML is augmented with a JavaScript snippet defining the native bridge object
     * with `hide`, `hideWithAnimation`, `click`, `track`, and `setUserProperties` functions and
     * numeric safe-area bounds before it is loaded.
     *
     * @param html The original campaign HTML to display.
     * @param activity The activity used to obtain safe-area inset heights (status bar and navigation bar).
     */
    fun show(html: String, activity: FragmentActivity) {
        // Android WebView calls must run on the main thread, so the visibility change and load are
        // posted there even if show() is called from a background thread.
        MainThread.runOnMainThread {
            this@CampaignWebView.visibility = View.VISIBLE

            // 네이티브 API용 JavaScript 코드 추가
            val topSafeArea = WindowInsetsHelper.getStatusBarHeight(activity);
            val bottomSafeArea = WindowInsetsHelper.getNavigationBarHeight(activity);

            val htmlWithScript = buildHtml(html, topSafeArea, bottomSafeArea)

            // A null base URL makes WebView use about:blank as the page origin. Relative links in
            // the campaign HTML therefore don't resolve, so resources need absolute URLs.
            loadDataWithBaseURL(
                null,
                htmlWithScript,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    /**
     * Unlike show() and remove(), this does not post to the main thread, so callers must already
     * be on it. If no page from show() is loaded, window._elretia_native is undefined, the script
     * throws inside the page, and the result is still discarded.
     */
    fun hideWithAnimation() {
        // The bridge script from buildHtml defines hideWithAnimation as a plain hide; a page may
        // replace it with an animated one. The script result is discarded.
        val script = "window._elretia_native.hideWithAnimation('CLOSE');"
        evaluateJavascript(script) { result ->
            onScriptResult(result)
        }
    }

    /**
     * Hides and clears the campaign WebView on the main thread, destroys it 50 ms later and then
     * invokes the provided completion action.
     *
     * If clearing the WebView fails, the error is logged and the completion action is not invoked.
     *
     * @param then Completion called after the WebView has been destroyed.
     */
    fun remove(then: () -> Unit) {
        CampaignEventLogger().debug { "Removing ElretiaInAppView" }

        // All teardown runs on the main thread, in a fixed order: hide, blank, clear, then destroy
        // after a delay.
        MainThread.runOnMainThread {
            // GONE hides the campaign at once, even though destroy() happens 50 ms later.
            this.visibility = View.GONE
            try {
                // Loading about:blank replaces the campaign page so its scripts stop before the
                // view is destroyed.
                this.loadUrl("about:blank")
                this.clearHistory()
                this.removeAllViews()
                // destroy() and then() run together on the view's message queue 50 ms later, so
                // then() always sees a destroyed WebView. Anything thrown inside this block is
                // outside the surrounding try and is not caught by it.
                this.postDelayed({
                    this.destroy()
                    then()
                }, 50)
            } catch (e: Exception) {
                CampaignErrorLogger().error(e) { "WebView destroy failed" }
            }
        }
    }

    /**
     * The bridge script is placed before the campaign HTML inside body, so window._elretia_native
     * already exists when the page's own scripts run. The campaign HTML is inserted verbatim with
     * no escaping. Each bridge function forwards to window.ElretiaSDK and does nothing if that
     * object is absent. For example, topSafeArea 72 with a devicePixelRatio of 3 makes topSafeArea
     * 24 in the page.
     */
    private fun buildHtml(originalHtml: String, topSafeArea: Int, bottomSafeArea: Int): String {
        return """
        <!DOCTYPE html>
        <html lang="ko">
        <head>
            <meta charset="UTF-8">
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <title>Acme Campaign</title>
            <style>
                body { margin: 0; padding: 0; font-family: Arial, sans-serif; }
            </style>
        </head>
        <body>
            ${
            """
        <script>
            window._elretia_native = {
                hide: function(hideType) {
                    if (window.ElretiaSDK) {
                        window.ElretiaSDK.hideCampaign(hideType);
                    }
                },
                hideWithAnimation: function(hideType) {
                    if (window.ElretiaSDK) {
                        window.ElretiaSDK.hideCampaign(hideType);
                    }
                },
                click: function(locationId, url) {
                    if (window.ElretiaSDK) {
                        window.ElretiaSDK.trackClick(locationId, url);
                    }
                },
                track: function(eventName, eventPropertiesJson) {
                    if (window.ElretiaSDK) {
                        window.ElretiaSDK.trackEvent(eventName, eventPropertiesJson);
                    }
                },
                setUserProperties: function(userPropertiesJson) {
                    if (window.ElretiaSDK) {
                        window.ElretiaSDK.setUserProperties(userPropertiesJson);
                    }
                },
                topSafeArea: $topSafeArea / window.devicePixelRatio,
                bottomSafeArea: $bottomSafeArea / window.devicePixelRatio,
            };
        </script>
    """.trimIndent()
        }
            $originalHtml
        </body>
        </html>
    """.trimIndent()
    }

    /**
     * Each method checks its LogLevel first and returns without calling description when the level
     * is off, so building the message costs nothing while logging is disabled.
     */
    class CampaignLogger() : Logger {
        override fun debug(description: () -> String) {
            if (!LogLevel.DEBUG.isEnabled()) {
                return
            }
            // Every message uses the "AcmeSDK" tag and a prefix with CampaignWebView's class name,
            // whichever nested logger sends it.
            Log.d("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun warn(description: () -> String) {
            if (!LogLevel.WARN.isEnabled()) {
                return
            }
            Log.w("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun error(e: Exception?, description: () -> String) {
            if (!LogLevel.ERROR.isEnabled()) {
                return
            }
            // The exception goes to Log.e as the throwable, so its stack trace is logged. When e
            // is null, only the message is written.
            Log.e("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}", e)
        }

        override fun info(description: () -> String) {
            if (!LogLevel.INFO.isEnabled()) {
                return
            }
            Log.i("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun verbose(description: () -> String) {
            if (!LogLevel.VERBOSE.isEnabled()) {
                return
            }
            Log.v("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }
    }

    /**
     * Behaves exactly like CampaignLogger. remove() uses it for the start-of-removal message.
     */
    class CampaignEventLogger() : Logger {
        override fun debug(description: () -> String) {
            if (!LogLevel.DEBUG.isEnabled()) {
                return
            }
            Log.d("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun warn(description: () -> String) {
            if (!LogLevel.WARN.isEnabled()) {
                return
            }
            Log.w("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun error(e: Exception?, description: () -> String) {
            if (!LogLevel.ERROR.isEnabled()) {
                return
            }
            Log.e("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}", e)
        }

        override fun info(description: () -> String) {
            if (!LogLevel.INFO.isEnabled()) {
                return
            }
            Log.i("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun verbose(description: () -> String) {
            if (!LogLevel.VERBOSE.isEnabled()) {
                return
            }
            Log.v("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }
    }

    /**
     * Behaves exactly like CampaignLogger. remove() uses it to report teardown failures.
     */
    class CampaignErrorLogger() : Logger {
        override fun debug(description: () -> String) {
            if (!LogLevel.DEBUG.isEnabled()) {
                return
            }
            Log.d("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun warn(description: () -> String) {
            if (!LogLevel.WARN.isEnabled()) {
                return
            }
            Log.w("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun error(e: Exception?, description: () -> String) {
            if (!LogLevel.ERROR.isEnabled()) {
                return
            }
            Log.e("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}", e)
        }

        override fun info(description: () -> String) {
            if (!LogLevel.INFO.isEnabled()) {
                return
            }
            Log.i("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }

        override fun verbose(description: () -> String) {
            if (!LogLevel.VERBOSE.isEnabled()) {
                return
            }
            Log.v("AcmeSDK", "[${CampaignWebView::class.java.name}]: ${description()}")
        }
    }
}
