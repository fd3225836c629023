/*
 * Shows an in-app message in a full-screen activity with a transparent window whose only content
 * is a web view. onCreate builds that view, exposes a script object to the page, and sends back
 * presses to the view's hideWithAnimation. The HTML comes from the "htmlData" intent extra and is
 * passed to the view on every resume. The webView field is shared by all methods and is null
 * before onCreate and after onDestroy, so calls made then do nothing.
 */
package com.elretia.sdk.client.inapp

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import app.inapp.CampaignWebView
import inapp.TypeHolder

class InAppMessageActivity : FragmentActivity() {
    private var webView: CampaignWebView? = null

    private fun createWebView(): CampaignWebView {
        val webView = CampaignWebView(this)
        this.webView = webView
        // Page scripts reach this object as "ElretiaSDK"; the repository is read once, here.
        webView.addJavascriptInterface(
            TypeHolder(InAppRepository.current(), this),
            "ElretiaSDK",
        )
        return webView
    }

    private fun loadHtmlData() {
        // With no extra, the method returns and nothing is passed to the view.
        val htmlData = intent.getStringExtra("htmlData") ?: return
        webView?.show(htmlData, this)
    }

    /**
     * Hands finish() to the view's remove as a callback; it has no effect if the view does not
     * exist yet or has been destroyed.
     */
    fun bindCloseAction() {
        webView?.let { webView ->
            webView.remove { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkLogSink().debug { "InAppMessage Activity created" }

        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        )
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val root = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
        }
        setContentView(root)

        val webView = createWebView()
        root.addView(webView)

        // The callback is enabled from the start, so back never runs the default finish; it is
        // removed with this activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this@InAppMessageActivity.webView?.hideWithAnimation()
            }
        })
    }

    /**
     * Clearing the field after destroy turns the null-safe calls elsewhere into no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView?.destroy()
        webView = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent lets the next onResume read the new "htmlData" extra.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the load until the decor view's queue runs it, and it repeats on each
        // resume.
        window.decorView.post {
            loadHtmlData()
        }
    }
}
