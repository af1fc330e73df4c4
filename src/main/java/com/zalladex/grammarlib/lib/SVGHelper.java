/*
 * Rewrites SVG text with regular expressions instead of parsing it. resizeSVG4Test edits only the
 * first <svg ...> tag: it reads that tag's width and height and builds a viewBox from their
 * leading numbers. darkenize replaces each matched colour through invertLightness, which converts
 * RGB to HSL, inverts the lightness and converts back with hueToRgb. Anything the patterns do not
 * match is left unchanged.
 */
package com.zalladex.grammarlib.lib;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the SVG attachments of questions.
 */
public class SVGHelper {

    /**
     * The \b after svg stops this from matching <svgid="..."> placeholders or other names that
     * begin with svg.
     */
    private static final Pattern SVG_TAG_PATTERN = Pattern.compile("(?i)<svg\\b[^>]*>");
    /**
     * The whitespace lookbehind stops stroke-width and similar names from matching. Only
     * double-quoted values are read.
     */
    private static final Pattern WIDTH_PATTERN = Pattern.compile("(?i)(?<=\\s)width\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern HEIGHT_PATTERN = Pattern.compile("(?i)(?<=\\s)height\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern VIEWBOX_PATTERN = Pattern.compile("(?i)\\sviewBox\\s*=");
    /**
     * E.g. "120.5px" gives 120.5, and "auto" gives no number.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("^\\s*([0-9]*\\.?[0-9]+)");

    /**
     * A colour given to fill, stroke, stop-color or color, as an attribute (fill="#000") or in a
     * style (fill:#000): group 1 is everything before the colour, group 2 the colour.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile(
            "(?i)((?<![\\w-])(?:fill|stroke|stop-color|color)\\s*(?:=\\s*[\"']?|:)\\s*)(#[0-9a-f]{6}|#[0-9a-f]{3}|black|white)(?![0-9a-z])");

    /**
     * Makes the SVG fit the width of the question view: the root element gets width="100%" and no
     * height, and a viewBox from its original size when it has none, so it scales keeping its
     * aspect ratio.
     */
    public static String resizeSVG4Test(String svg) {
        Matcher tagMatcher = SVG_TAG_PATTERN.matcher(svg);
        if (!tagMatcher.find()) {
            // Without an <svg tag, the text comes back unchanged.
            return svg;
        }
        String tag = tagMatcher.group();
        Matcher widthMatcher = WIDTH_PATTERN.matcher(tag);
        Matcher heightMatcher = HEIGHT_PATTERN.matcher(tag);
        String width = widthMatcher.find() ? widthMatcher.group(1) : null;
        // The values are read from the original tag before the attributes are removed.
        String height = heightMatcher.find() ? heightMatcher.group(1) : null;

        // The spaces in front of the removed attributes stay. E.g. <svg width="120px" height="60">
        // gives newTag "<svg  >" with w 120 and h 60, and the final tag is <svg width="100%"
        // viewBox="0 0 120 60"  >.
        String newTag = HEIGHT_PATTERN.matcher(WIDTH_PATTERN.matcher(tag).replaceFirst("")).replaceFirst("");
        String attributes = " width=\"100%\"";
        String w = leadingNumber(width);
        String h = leadingNumber(height);
        // An existing viewBox is kept. Without both numbers, no viewBox is added and only width
        // 100% is set.
        if (!VIEWBOX_PATTERN.matcher(tag).find() && w != null && h != null) {
            attributes += " viewBox=\"0 0 " + w + " " + h + "\"";
        }
        newTag = newTag.replaceFirst("(?i)^<svg", Matcher.quoteReplacement("<svg" + attributes));
        // Splices the new tag in at the offsets of the first match, leaving everything around it
        // untouched.
        return svg.substring(0, tagMatcher.start()) + newTag + svg.substring(tagMatcher.end());
    }

    /**
     * Turns the colours of the SVG for a dark background: each fill, stroke and stop colour gets
     * the opposite lightness with the same hue, so black lines become white and white areas dark.
     */
    public static String darkenize(String svg) {
        Matcher matcher = COLOR_PATTERN.matcher(svg);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Only the colour is replaced; group 1 and any closing quote stay. E.g. fill="#000"
            // becomes fill="#ffffff".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + invertLightness(matcher.group(2))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static String leadingNumber(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = NUMBER_PATTERN.matcher(value);
        return m.find() ? m.group(1) : null;
    }

    /** #rgb, #rrggbb, black or white → #rrggbb with lightness 1 - L (HSL). */
    private static String invertLightness(String color) {
        String hex;
        if (color.equalsIgnoreCase("black")) {
            hex = "000000";
        } else if (color.equalsIgnoreCase("white")) {
            hex = "ffffff";
        } else if (color.length() == 4) {
            // #rgb doubles each digit, so #f80 becomes ff8800.
            hex = "" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        } else {
            hex = color.substring(1);
        }
        double r = Integer.parseInt(hex.substring(0, 2), 16) / 255.0;
        double g = Integer.parseInt(hex.substring(2, 4), 16) / 255.0;
        double b = Integer.parseInt(hex.substring(4, 6), 16) / 255.0;

        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double l = (max + min) / 2;
        double s = 0;
        double hue = 0;
        // A grey has no hue or saturation, so both stay 0.
        if (max != min) {
            double d = max - min;
            s = l > 0.5 ? d / (2 - max - min) : d / (max + min);
            if (max == r) {
                // Hue is first found in sixths of the circle (0 to 6); dividing by 6 gives 0 to 1.
                hue = (g - b) / d + (g < b ? 6 : 0);
            } else if (max == g) {
                hue = (b - r) / d + 2;
            } else {
                hue = (r - g) / d + 4;
            }
            hue /= 6;
        }

        l = 1 - l;
        if (s == 0) {
            // Greys just take the inverted lightness: #808080 has L 0.502, which inverts to 0.498
            // and gives #7f7f7f.
            r = g = b = l;
        } else {
            // Pure red #ff0000 has L 0.5, S 1 and hue 0. Inverting leaves L at 0.5, so q is 1 and
            // p is 0, and red stays red. Colours near mid lightness change little.
            double q = l < 0.5 ? l * (1 + s) : l + s - l * s;
            double p = 2 * l - q;
            r = hueToRgb(p, q, hue + 1.0 / 3);
            g = hueToRgb(p, q, hue);
            b = hueToRgb(p, q, hue - 1.0 / 3);
        }
        // Every channel stays between 0 and 1, so each one prints as two lowercase hex digits.
        return String.format(Locale.US, "#%02x%02x%02x",
                Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    private static double hueToRgb(double p, double q, double t) {
        // Wraps t into 0..1, then follows the ramp: rising from p to q up to 1/6, q until 1/2,
        // falling back to p by 2/3, and p after that.
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1.0 / 6) return p + (q - p) * 6 * t;
        if (t < 1.0 / 2) return q;
        if (t < 2.0 / 3) return p + (q - p) * (2.0 / 3 - t) * 6;
        return p;
    }
}
