/*
 * Prepares content HTML and drives the question WebViews. injectSVG and wrapJQMathBlock rewrite
 * the text through regex matchers, and stripNewLines flattens it, before a page is filled.
 * jsReplace then writes HTML into one element, and jsJQMathReload runs after it so that math in
 * the new text gets rendered.
 */
package com.zalladex.grammarlib.lib;

import android.webkit.WebView;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.Attachment;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML helpers for the theory and math question WebViews (page templates from the assets, math
 * rendered by jqMath).
 */
public class HTMLHelper {

    /** Placeholder of an attachment in content text: <svgid="12"> or <svgid="12" />. */
    private static final Pattern SVG_ID_PATTERN = Pattern.compile("(?i)<svgid=\"(\\d+)\"\\s*/?>");

    /** A jqMath display block: $$...$$. */
    private static final Pattern JQMATH_BLOCK_PATTERN = Pattern.compile("\\$\\$(.+?)\\$\\$", Pattern.DOTALL);

    /**
     * Replaces each <svgid="n"> placeholder with the SVG of attachment n from attachments.json; an
     * unknown id is removed.
     */
    public static String injectSVG(String html) {
        Matcher matcher = SVG_ID_PATTERN.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Group 1 holds only digits, but a run beyond int range makes parseInt throw
            // NumberFormatException.
            Attachment attachment = ContentLoader.getAttachementById(Integer.parseInt(matcher.group(1)));
            String svg = attachment != null ? attachment.getAttachment() : "";
            // quoteReplacement stops a $ or \ inside the SVG from being read as a group reference.
            // E.g. 'see <svgid="3"/> here' becomes 'see ' + SVG 3 + ' here'.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(svg));
        }
        // appendTail copies the text after the last match; without it that text would be lost.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Puts each jqMath display block ($$...$$) into its own div of class "math-block", so the
     * page shows it on its own line.
     */
    public static String wrapJQMathBlock(String html) {
        // The pattern is non-greedy, so "$$a$$ x $$b$$" gives two blocks. DOTALL lets a block span
        // lines, and an unclosed $$ is left alone.
        Matcher matcher = JQMATH_BLOCK_PATTERN.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // group() keeps the $$ delimiters, so the block can still be found inside the div.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<div class=\"math-block\">" + matcher.group() + "</div>"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Replaces line breaks with spaces; in HTML they only separate words.
     */
    public static String stripNewLines(String html) {
        // \r\n is tried first, so a Windows line end becomes one space, not two.
        return html.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    /**
     * Sets the inner HTML of the page element with the given id.
     */
    public static void jsReplace(WebView webView, String elementId, String html) {
        // JSONObject.quote turns both strings into quoted, escaped literals, so quotes,
        // backslashes and line breaks in html cannot end the script string early.
        String js = "document.getElementById(" + JSONObject.quote(elementId) + ").innerHTML = "
                + JSONObject.quote(html) + ";";
        // The result is dropped (null callback). Like every WebView call, this has to run on the
        // UI thread.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Lets jqMath render the math ($...$) of the page again, e.g. after jsReplace.
     */
    public static void jsJQMathReload(WebView webView) {
        webView.evaluateJavascript("M.parseMath(document.body);", null);
    }
}
