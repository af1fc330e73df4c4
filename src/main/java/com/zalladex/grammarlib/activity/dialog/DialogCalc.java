/*
 * Runs a small calculator dialog. Each key's label is appended to the expression string, delete
 * and clear edit it, and = hands it to Parser, whose value is formatted or replaced by an error
 * text. Only the expression view is rewritten after every key; the result line changes only on =
 * and clear. Parser is a recursive-descent evaluator: parseSum calls parseProduct, which calls
 * parseFactor, and a bracket in parseFactor recurses back into parseSum, all advancing one shared
 * position through the text.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Calculator shown during a test: the keys type an expression (numbers, + - × ÷, brackets) and =
 * shows its value.
 */
public class DialogCalc extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Keys that add their own text to the expression.
     */
    private static final int[] INPUT_KEYS = {
            R.id.ButtonCalc0, R.id.ButtonCalc1, R.id.ButtonCalc2, R.id.ButtonCalc3, R.id.ButtonCalc4,
            R.id.ButtonCalc5, R.id.ButtonCalc6, R.id.ButtonCalc7, R.id.ButtonCalc8, R.id.ButtonCalc9,
            R.id.ButtonCalcDot, R.id.ButtonCalcPlus, R.id.ButtonCalcMinus, R.id.ButtonCalcMultiply,
            R.id.ButtonCalcDivide, R.id.ButtonCalcBracketOpen, R.id.ButtonCalcBracketClose
    };

    private TextView tExpression;
    private TextView tResult;
    /**
     * The text typed so far, built only from button labels; it starts empty, and an empty
     * expression makes = show the error text.
     */
    private String expression = "";

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogSizeToContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSizeToContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calc, container, false);
        // Window features must be requested before the dialog's content is set, so the title bar
        // is removed here while the view is still being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buildView(view);
        return view;
    }

    private void buildView(View view) {
        ((TextView) view.findViewById(R.id.TextViewHeader)).setTypeface(AppLib.typefaceCondensedBlack);
        tExpression = view.findViewById(R.id.TextViewCalcExpression);
        tExpression.setTypeface(AppLib.typefaceNormal);
        tResult = view.findViewById(R.id.TextViewCalcResult);
        tResult.setTypeface(AppLib.typefaceBold);

        // Every input key shares this listener; onClick tells them apart only by falling into its
        // last branch, which appends the key's text.
        for (int id : INPUT_KEYS)
            view.findViewById(id).setOnClickListener(this);
        view.findViewById(R.id.ButtonCalcClear).setOnClickListener(this);
        view.findViewById(R.id.ButtonCalcDelete).setOnClickListener(this);
        view.findViewById(R.id.ButtonCalcEquals).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.ButtonClose)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ButtonClose) {
            dismiss();
            // Returns before the expression view is rewritten, since the dialog is closing.
            return;
        } else if (id == R.id.ButtonCalcClear) {
            // Clear also empties the result, whereas delete leaves the last result on screen.
            expression = "";
            tResult.setText("");
        } else if (id == R.id.ButtonCalcDelete) {
            // Removes one character, so '12+' becomes '12'; on an empty expression nothing
            // happens.
            if (expression.length() > 0)
                expression = expression.substring(0, expression.length() - 1);
        } else if (id == R.id.ButtonCalcEquals) {
            try {
                // Syntax errors, division by zero and non-finite values all arrive as one of these
                // two exception types, so '5÷0' and '(2+' both show t_calc_error.
                tResult.setText(format(new Parser(expression).parse()));
            } catch (ArithmeticException | IllegalArgumentException e) {
                tResult.setText(R.string.t_calc_error);
            }
        } else {
            // The visible label is what gets typed, so the parser must accept the same characters
            // the buttons show, such as × and ÷.
            expression += ((Button) v).getText().toString();
        }
        tExpression.setText(expression);
    }

    private static String format(double value) {
        // Gives up to ten decimals with no trailing zeros or grouping, and always a dot as the
        // separator whatever the device locale: 14.0 prints as 14 and 1÷3 as 0.3333333333.
        DecimalFormat df = new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(value);
    }

    /**
     * Evaluates an expression of decimal numbers, + - × ÷ (also * /), unary minus and brackets,
     * with the usual precedence.
     */
    static class Parser {
        private final String text;
        private int pos = 0;

        Parser(String text) {
            // Spaces are dropped first, so '1 2' reads as the single number 12.
            this.text = text.replace(" ", "");
        }

        double parse() {
            double value = parseSum();
            // Leftover text means a character that fits nowhere, e.g. the ')' in '2)'.
            if (pos < text.length())
                throw new IllegalArgumentException("Unexpected '" + text.charAt(pos) + "'");
            if (Double.isNaN(value) || Double.isInfinite(value))
                throw new ArithmeticException("No result");
            return value;
        }

        private double parseSum() {
            double value = parseProduct();
            // The loop groups operators of equal rank from the left: '8-3-2' gives (8-3)-2 = 3.
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '+') {
                    pos++;
                    value += parseProduct();
                } else if (c == '-' || c == '\u2212') {
                    pos++;
                    value -= parseProduct();
                } else {
                    break;
                }
            }
            return value;
        }

        private double parseProduct() {
            // Each operand of + or - is a whole product, which gives × and ÷ precedence: in
            // '2+3×4', parseSum reads 2, then gets 3×4 = 12 from here and returns 14.
            double value = parseFactor();
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c == '*' || c == '\u00d7') {
                    pos++;
                    value *= parseFactor();
                } else if (c == '/' || c == '\u00f7') {
                    pos++;
                    double divisor = parseFactor();
                    if (divisor == 0)
                        throw new ArithmeticException("Division by zero");
                    value /= divisor;
                } else {
                    break;
                }
            }
            return value;
        }

        private double parseFactor() {
            // Reached when an operator or an open bracket has nothing after it, e.g. '3+' or an
            // empty expression.
            if (pos >= text.length())
                throw new IllegalArgumentException("Missing number");
            char c = text.charAt(pos);
            // A leading plus is skipped and signs may repeat: '--3' is 3 and '-+3' is -3.
            if (c == '+') {
                pos++;
                return parseFactor();
            }
            if (c == '-' || c == '\u2212') {
                pos++;
                return -parseFactor();
            }
            // A bracket holds a full sum, so '2×(1+1)' is 4; the closing bracket must come right
            // after that sum.
            if (c == '(') {
                pos++;
                double value = parseSum();
                if (pos >= text.length() || text.charAt(pos) != ')')
                    throw new IllegalArgumentException("Missing )");
                pos++;
                return value;
            }
            // A number is a run of digits and dots, so '.5' is 0.5; any other character here, such
            // as a leading '×', is unexpected.
            int start = pos;
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
                pos++;
            if (start == pos)
                throw new IllegalArgumentException("Unexpected '" + c + "'");
            // NumberFormatException (an IllegalArgumentException) for e.g. "1.2.3"
            return Double.parseDouble(text.substring(start, pos));
        }
    }
}
