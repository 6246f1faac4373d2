/*
 * Builds an RGB color picker dialog from two touch views and three number fields. Dragging along
 * the hue strip (GradientView) rebuilds the shaded square (GradientDetailedView) for the touched
 * hue. Dragging in the square writes the sampled channels into the red, green and blue fields and
 * the new-color preview. Typing in a field clamps it to 0..255 and recomputes mSelected from all
 * three fields. Set hands mSelected to the ColorPickerDialogResponse, Reset hands back -1, and
 * Cancel only closes; all three dismiss the dialog.
 */
package org.talbevan.android.shadylibcore.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.talbevan.android.shadylibcore.R;

public class ColorPickerDialog extends Dialog {
    private ColorPickerDialogResponse mResponse;
    /**
     * Current pick, reported by Set. It starts as the caller's color and is then overwritten by
     * either a square touch (the sampled pixel) or a field edit (Color.rgb of the three fields,
     * always fully opaque).
     */
    private int mSelected;
    private EditText mEditRed, mEditGreen, mEditBlue;
    private View mViewOld, mViewNew;
    private GradientView mGradientView;
    private GradientDetailedView mGradientDetailedView;
    /**
     * These are dp values until the constructor multiplies them by screen density. Both views read
     * them when they are built, so the scaling must happen first. The strip is PICKER_WIDTH by
     * PICKER_HEIGHT, and the square is PICKER_WIDTH on each side.
     */
    private int PICKER_WIDTH = 200, PICKER_HEIGHT = 48, SELECTOR_RADIUS = 5;

    /**
     * Strip listener: it only recolors the square with the touched hue. The square's selector
     * stays where it was, and mSelected is unchanged until the square is dragged again.
     */
    private GradientSelectListener gradientViewListener = new GradientSelectListener() {
        @Override
        public void onGradientSelected(int color, int colorR, int colorG, int colorB) {
            mGradientDetailedView.updateShader(color);
        }
    };

    /**
     * Square listener. Each setText fires that field's TextWatcher, which recomputes mSelected
     * from the fields; the last two lines then set the preview and mSelected to the exact sampled
     * pixel.
     */
    private GradientSelectListener gradientDetailedViewListener = new GradientSelectListener() {
        @Override
        public void onGradientSelected(int color, int colorR, int colorG, int colorB) {
            mEditRed.setText(String.valueOf(colorR));
            mEditGreen.setText(String.valueOf(colorG));
            mEditBlue.setText(String.valueOf(colorB));
            mViewNew.setBackgroundColor(color);
            mSelected = color;
        }
    };

    public ColorPickerDialog(Context context, String title, int selectedColor, ColorPickerDialogResponse response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mSelected = selectedColor;
        mResponse = response;

        setContentView(R.layout.slc_dialog_colorpicker);

        float scale = context.getResources().getDisplayMetrics().density;
        // Compound assignment truncates the float product to int. At density 1.5, 200 becomes 300,
        // 48 becomes 72, and 5 becomes 7 (7.5 truncated).
        PICKER_WIDTH *= scale;
        PICKER_HEIGHT *= scale;
        SELECTOR_RADIUS *= scale;

        mEditRed = (EditText) findViewById(R.id.slc_cp_edit_red);
        mEditRed.addTextChangedListener(rTextWatcher);
        mEditGreen = (EditText) findViewById(R.id.slc_cp_edit_green);
        mEditGreen.addTextChangedListener(gTextWatcher);
        mEditBlue = (EditText) findViewById(R.id.slc_cp_edit_blue);
        mEditBlue.addTextChangedListener(bTextWatcher);

        mViewOld = findViewById(R.id.slc_cp_old_color);
        mViewOld.setBackgroundColor(mSelected);
        mViewNew = findViewById(R.id.slc_cp_new_color);
        mViewNew.setBackgroundColor(mSelected);

        // A color of 0 leaves the fields with the layout's own text. The cursor is moved to the
        // end of the red field only.
        if(selectedColor != 0){
            mEditRed.setText(String.valueOf(Color.red(selectedColor)));
            mEditRed.setSelection(mEditRed.getText().length());
            mEditGreen.setText(String.valueOf(Color.green(selectedColor)));
            mEditBlue.setText(String.valueOf(Color.blue(selectedColor)));
        }

        // The strip's listener calls into mGradientDetailedView, which is assigned on the next
        // line, before any touch can arrive.
        mGradientView = new GradientView(context, gradientViewListener);
        mGradientDetailedView = new GradientDetailedView(context, gradientDetailedViewListener);

        ((TextView) findViewById(R.id.slc_dialog_settings_text)).setText(title);

        LinearLayout gradientContainer = (LinearLayout) findViewById(R.id.slc_cp_gradient_container);
        gradientContainer.addView(mGradientView);
        gradientContainer.addView(mGradientDetailedView);

        ((Button)findViewById(R.id.slc_cp_button_reset)).setOnClickListener(buttonResetListener);
        ((Button)findViewById(R.id.slc_cp_button_set)).setOnClickListener(buttonSetListener);
        ((Button)findViewById(R.id.slc_cp_button_cancel)).setOnClickListener(buttonCancelListener);
    }

    /**
     * Receives the outcome: which is 1 with the chosen color after Set, or 0 with -1 after Reset.
     * Cancel and outside taps call nothing.
     */
    public interface ColorPickerDialogResponse {
        public void onSelect(int which, int selected);
    }

    private TextWatcher rTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Empty text becomes "0", and values above 255 become "255". Each setText re-enters
            // this watcher with the replaced text, so the nested call passes the checks and also
            // runs updateSelectedColor. For example, typing 300 is replaced by 255, with the
            // cursor moved to the end.
            if(s.toString().equals("")) {
                mEditRed.setText("0");
            }
            else {
                if (Integer.valueOf(s.toString()) > 255) {
                    mEditRed.setText("255");
                    mEditRed.setSelection(mEditRed.getText().length());
                }
            }
            updateSelectedColor();
        }
    };

    private TextWatcher gTextWatcher  = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Same clamping as the red watcher, applied to the green field.
            if(s.toString().equals("")) {
                mEditGreen.setText("0");
            }
            else {
                if (Integer.valueOf(s.toString()) > 255) {
                    mEditGreen.setText("255");
                    mEditGreen.setSelection(mEditGreen.getText().length());
                }
            }
            updateSelectedColor();
        }
    };

    private TextWatcher bTextWatcher  = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void afterTextChanged(Editable s) {
            // Same clamping as the red watcher, applied to the blue field.
            if(s.toString().equals("")) {
                mEditBlue.setText("0");
            }
            else {
                if (Integer.valueOf(s.toString()) > 255) {
                    mEditBlue.setText("255");
                    mEditBlue.setSelection(mEditBlue.getText().length());
                }
            }
            updateSelectedColor();
        }
    };

    /**
     * Builds an opaque color from the three fields and shows it as the new preview; for example,
     * 255, 128, 0 gives 0xFFFF8000. While any field is empty, mSelected and the preview stay as
     * they were.
     */
    private void updateSelectedColor() {
        if(!mEditRed.getText().toString().equals("") && !mEditGreen.getText().toString().equals("") && !mEditBlue.getText().toString().equals("")) {
            int r = Integer.valueOf(mEditRed.getText().toString());
            int g = Integer.valueOf(mEditGreen.getText().toString());
            int b = Integer.valueOf(mEditBlue.getText().toString());
            mViewNew.setBackgroundColor(Color.rgb(r, g, b));
            mSelected = Color.rgb(r, g, b);
        }
    }

    private View.OnClickListener buttonResetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mResponse != null){
                mResponse.onSelect(0, -1);
            }
            dismiss();
        }
    };

    private View.OnClickListener buttonSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mResponse != null){
                // Reports mSelected as last written by a square touch or a field edit.
                mResponse.onSelect(1, mSelected);
            }
            dismiss();
        }
    };

    private View.OnClickListener buttonCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without calling mResponse.
            dismiss();
        }
    };

    /**
     * Horizontal hue strip. The gradient is painted once into a bitmap that is both drawn and
     * sampled, so the reported color is exactly the pixel under the selector.
     */
    private class GradientView extends View {
        Bitmap mGradientBitmap;
        int[] mColors;
        Paint mGradientPaint;
        Rect mRect;
        Paint mSelectorPaint;
        float mSelectorX;
        GradientSelectListener mListener;

        public GradientView(Context context, GradientSelectListener listener){
            super(context);

            mListener = listener;

            setLayoutParams(new LinearLayout.LayoutParams(PICKER_WIDTH, PICKER_HEIGHT));
            // With null positions, LinearGradient spaces the six colors evenly. On a 300 px strip
            // a stop falls every 60 px, with red at 0 and yellow at the right edge.
            mColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW};
            mRect = new Rect(0, 0, PICKER_WIDTH, PICKER_HEIGHT);
            mSelectorPaint = new Paint();
            mSelectorPaint.setColor(Color.WHITE);
            mSelectorPaint.setStyle(Style.STROKE);
            mSelectorPaint.setStrokeWidth(SELECTOR_RADIUS / 2);
            mSelectorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // -1 means nothing has been picked yet, so onDraw skips the selector until the first
            // drag.
            mSelectorX = -1f;
            Shader gradient = new LinearGradient(0, 0, PICKER_WIDTH, 0, mColors, null, TileMode.CLAMP);
            mGradientPaint = new Paint();
            mGradientPaint.setShader(gradient);
            mGradientBitmap = Bitmap.createBitmap(PICKER_WIDTH, PICKER_HEIGHT, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mGradientBitmap);
            canvas.drawRect(mRect, mGradientPaint);

            this.setOnTouchListener(onTouchListener);
        }

        @Override
        protected void onDraw( Canvas canvas ) {
            canvas.drawBitmap(mGradientBitmap, 0, 0, null);
            if(mSelectorX != -1) {
                canvas.drawCircle(mSelectorX, PICKER_HEIGHT / 2, SELECTOR_RADIUS, mSelectorPaint);
            }
        }

        private OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    // Claiming DOWN is what lets the view receive the following MOVE events; a tap
                    // without movement selects nothing.
                    case MotionEvent.ACTION_DOWN:
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // x is clamped to the bitmap's columns, 0 to width-1, so getPixel stays in
                        // bounds. y is always the strip's middle row.
                        float downX = event.getX();
                        if (downX < 0)
                            mSelectorX = 0;
                        else if (downX > (mGradientBitmap.getWidth()-1)) {
                            mSelectorX = mGradientBitmap.getWidth()-1;
                        }
                        else {
                            mSelectorX = (int)downX;
                        }

                        int pixel = mGradientBitmap.getPixel((int)mSelectorX, PICKER_HEIGHT/2);
                        mListener.onGradientSelected(pixel, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                        invalidate();
                        return true;
                }
                return false;
            }
        };
    }

    /**
     * Shaded square for one hue. onDraw paints the shader directly, while the same paint is also
     * rendered into mGradientBitmap, which serves only getPixel sampling.
     */
    private class GradientDetailedView extends View implements View.OnTouchListener {
        private Bitmap mGradientBitmap;
        private Paint mGradientPaint;
        private Rect mRect;
        private Paint mSelectorPaint;
        private float mSelectorX;
        private float mSelectorY;
        private GradientSelectListener mListener;

        @SuppressLint("InlinedApi")
        public GradientDetailedView(Context context, GradientSelectListener listener){
            super(context);

            mListener = listener;

            // Render with a software layer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            setLayoutParams(new LinearLayout.LayoutParams(PICKER_WIDTH, PICKER_WIDTH));
            mRect = new Rect(0, 0, PICKER_WIDTH, PICKER_WIDTH);
            mSelectorPaint = new Paint();
            mSelectorPaint.setColor(Color.WHITE);
            mSelectorPaint.setStyle(Style.STROKE);
            mSelectorPaint.setStrokeWidth(SELECTOR_RADIUS / 2);
            mSelectorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mSelectorX = -1f;
            mSelectorY = -1f;

            updateShader(Color.WHITE);

            this.setOnTouchListener(this);
        }

        /**
         * Rebuilds the square for color. shader2 keeps the vertical black-to-white ramp but fades
         * it out toward the left, through DST_IN with a transparent-to-black ramp. SCREEN over a
         * black-to-color ramp then gives black along the left edge, and along the right edge runs
         * from color at the top to white at the bottom.
         */
        public void updateShader(int color){
            Shader shader0 = new LinearGradient(0, 0, PICKER_WIDTH, 0, Color.TRANSPARENT, Color.BLACK, TileMode.CLAMP);
            Shader shader1 = new LinearGradient(0, 0, 0, PICKER_WIDTH, Color.BLACK, Color.WHITE, TileMode.CLAMP);
            Shader shader2 = new ComposeShader(shader1, shader0, PorterDuff.Mode.DST_IN);
            Shader shader3 = new LinearGradient(0, 0, PICKER_WIDTH, 0, Color.BLACK, color, TileMode.CLAMP);
            Shader shader4 = new ComposeShader(shader3, shader2, PorterDuff.Mode.SCREEN);

            mGradientPaint = new Paint();
            mGradientPaint.setShader(shader4);
            // A new bitmap is made on every hue change and filled from the new paint, so later
            // samples match what onDraw shows after invalidate.
            mGradientBitmap = Bitmap.createBitmap(PICKER_WIDTH, PICKER_WIDTH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mGradientBitmap);
            canvas.drawRect(mRect, mGradientPaint);

            invalidate();
        }

        @Override
        protected void onDraw( Canvas canvas ) {
            canvas.drawRect(mRect, mGradientPaint);
            // Both coordinates start at -1, so the selector appears only after the first drag.
            if(mSelectorX != -1 && mSelectorY != -1) {
                canvas.drawCircle(mSelectorX, mSelectorY, SELECTOR_RADIUS, mSelectorPaint);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                // DOWN returns true to keep receiving MOVE events; MOVE samples and then falls
                // through to return false.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Clamps x and y to the bitmap's pixel range before sampling. For example, on
                    // a 300 px square, a drag to x = -10 samples column 0 and x = 400 samples
                    // column 299.
                    float downX = event.getX();
                    if (downX < 0)
                        mSelectorX = 0;
                    else if (downX > (mGradientBitmap.getWidth()-1)) {
                        mSelectorX = mGradientBitmap.getWidth()-1;
                    }
                    else {
                        mSelectorX = (int)downX;
                    }

                    float downY = event.getY();
                    if (downY < 0)
                        mSelectorY = 0;
                    else if (downY > (mGradientBitmap.getHeight()-1)) {
                        mSelectorY = mGradientBitmap.getHeight()-1;
                    }
                    else {
                        mSelectorY = (int)downY;
                    }

                    int pixel = mGradientBitmap.getPixel((int)mSelectorX, (int)mSelectorY);
                    mListener.onGradientSelected(pixel, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                    invalidate();
                    break;
            }
            return false;
        }
    }

    /**
     * Callback from both gradient views with the sampled color and its red, green and blue parts,
     * each 0 to 255.
     */
    public interface GradientSelectListener {
        public void onGradientSelected(int color, int colorR, int colorG, int colorB);
    }
}
