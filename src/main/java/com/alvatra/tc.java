/*
 * Shows a long toast built from four text pieces, each wrapped in a font tag of one shared color
 * and joined, then rendered as styled text.
 */
package com.alvatra;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class tc {
    public static void xy(Context context) {
    	String text1="\u098f\u661f\u0f7c\u6cb3\ua9bf\u2118\u309c";

        String text2="";
        String text3="\ud83d\udca6";
        String text4="";
        String coloredText1 = "<font color='#FF81D4FA'>" + text1 + "</font>";
        String coloredText2 = "<font color='#FF81D4FA'>" + text2 + "</font>";
        String coloredText3 = "<font color='#FF81D4FA'>" + text3 + "</font>";
        String coloredText4 = "<font color='#FF81D4FA'>" + text4 + "</font>";
        String coloredText = coloredText1 + coloredText2 + coloredText3 +coloredText4;

        // Html.fromHtml turns the font tags into color spans, so the toast shows only the colored
        // text and not the markup.
        Toast.makeText(context, Html.fromHtml(coloredText), Toast.LENGTH_LONG).show();
    }
}
