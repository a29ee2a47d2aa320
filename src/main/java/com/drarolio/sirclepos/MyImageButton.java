/*
 * An image button that paints its own label, and sometimes a price, on top of its image in onDraw.
 * Callers set the label, colour and price through setters before the view draws. Each draw picks a
 * text size from the display size, then uses the "ui" preference, the depart flag and the
 * "switch_pictures" preference to decide where the text goes and whether a long label is split
 * into two lines or cut short. The price is drawn only when "ui" is off.
 */
package com.drarolio.sirclepos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {
    private boolean depart;
    private boolean edit;
    private boolean yes;
    private String price;
    private int item_id;
    private String uniqueID;
    /**
     * Label drawn by onDraw. Every branch of onDraw reads its length, so a non-null label has to
     * be set before the first draw.
     */
    private String text = null;
    /**
     * Until setTextColor is called this is 0, which as an ARGB value draws fully transparent text.
     */
    private int color;
    public boolean selected;
    private Context context;

    public MyImageButton(Context context){
        super(context);
        this.context = context;
    }

    public MyImageButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }


    public MyImageButton(Context context, String price){
        super(context);
        this.context = context;
        this.price = price;
    }

    /**
     * depart is fixed here and has no setter, so only this constructor selects the department
     * layout in onDraw.
     */
    public MyImageButton(Context context, boolean depart){
        super(context);
        this.context = context;
        this.depart = depart;
    }

    public boolean isEdit() {
        return edit;
    }



    public void setEdit(boolean edit) {
        this.edit = edit;
    }



    public boolean isYes() {
        return yes;
    }



    public void setYes(boolean yes) {
        this.yes = yes;
    }



    public String getPrice() {
        return price;
    }



    public void setPrice(String price) {
        this.price = price;
    }



    public int getItem_id() {
        return item_id;
    }



    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }



    /**
     * Only stores the label for onDraw and does not redraw the view, so a label changed after
     * layout shows on the next invalidation.
     */
    public void setText(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }

    /**
     * Stores the colour for the Paint built in onDraw rather than styling any child view.
     */
    public void setTextColor(int color) {
        this.color = color;
    }

    /**
     * The image is drawn first by super.onDraw, so the text always sits on top of it. The Paint is
     * rebuilt on each draw and its size is reset in later branches, so only the last setTextSize
     * before a drawText applies.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Paint p = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        // Screen width from the resources. It is used only as a baseline for the picture layout on
        // small displays, so that text position follows the screen width rather than the button
        // height.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int deviceWidth = metrics.widthPixels;
        p.setTypeface(Typeface.SANS_SERIF);

        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics size = new DisplayMetrics();
        display.getMetrics(size);

        int displaywidth = size.widthPixels;
        int displayheight = size.heightPixels;

        // Both sides must be under the limit to get the small size. For example, 1280x800 gets 15,
        // while 1920x1080 gets 30 because its width is not below 1920.
        if (displaywidth < 1920 && displayheight < 1200) {

            p.setTextSize(15);

        }
        else {

            p.setTextSize(30);

        }

        p.setColor(color);

        // "ui" defaults to false, which leads to the layout at the end of the method that also
        // draws the price.
        boolean view = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ui", false);

        if (view == true) {

            if (depart == true) {

                // In department mode a label of 13 or more characters goes on two lines; shorter
                // labels stay on one.
                if (this.text.length() >= 13) {

                    if (displaywidth < 1920 && displayheight < 1200) {

                        p.setTextSize(13);

                    }
                    else {

                        p.setTextSize(26);

                    }

                    String text1 = null;
                    String text2 = null;

                    // Over 26 characters, the lines are the first 13 characters and then
                    // characters 13 to 22 followed by "...". So a 30-character label shows 13
                    // characters, then 10 characters and three dots.
                    if (this.text.length() > 26) {

                        text1 = text.substring(0, 13);
                        text2 = text.substring(13, 23);
                        text2 = text2 + "...";

                    } else {

                        // text.length() / 2 is integer division done before Math.ceil, so the
                        // split point is rounded down. A 15-character label splits into 7 and 8
                        // characters.
                        text1 = text.substring(0, (int) Math.ceil(text.length() / 2));
                        text2 = text.substring((int) Math.ceil(text.length() / 2));

                    }

                    // With pictures on, both lines sit near the bottom edge, 12 and 2 pixels above
                    // it, leaving the image area clear. Without pictures they are centred, 10
                    // pixels apart.
                    boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                    if (drawPictures == false) {

                        canvas.drawText(text1, canvas.getWidth()/2, canvas.getHeight()/2, p);

                        canvas.drawText(text2, canvas.getWidth()/2, canvas.getHeight()/2 + 10, p);

                    } else {

                        canvas.drawText(text1, canvas.getWidth()/2, canvas.getHeight() - 12, p);

                        canvas.drawText(text2, canvas.getWidth()/2, canvas.getHeight() - 2, p);

                    }
                } else {

                    boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                    if (drawPictures == false) {

                        canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()/2, p);

                    } else {

                        canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight() - 5, p);

                    }
                } 
            } else {

                // The non-department layout on small displays uses size 18 and splits at 16
                // characters instead of 13.
                if (displaywidth < 1920 && displayheight < 1200) {

                    p.setTextSize(18);

                    if (this.text.length() >= 16) {

                        String text1 = null;
                        String text2 = null;

                        // Over 32 characters, the lines are characters 0 to 15 and 16 to 28 plus
                        // "...".
                        if (this.text.length() > 32) {

                            text1 = text.substring(0, 16);
                            text2 = text.substring(16, 29);
                            text2 = text2 + "...";

                        } else {

                            text1 = text.substring(0, (int) Math.ceil(text.length() / 2));
                            text2 = text.substring((int) Math.ceil(text.length() / 2));

                        }

                        boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                        if (drawPictures == false) {

                            canvas.drawText(text1, canvas.getWidth()/2, canvas.getHeight()/2, p);

                            canvas.drawText(text2, canvas.getWidth()/2, canvas.getHeight()/2 + 15, p);

                        } else {

                            // These baselines come from the screen width, not the canvas. On a
                            // 1280-pixel-wide screen the two lines sit at y 115 and 130.
                            canvas.drawText(text1, canvas.getWidth()/2, deviceWidth/10 - 13, p);

                            canvas.drawText(text2, canvas.getWidth()/2, deviceWidth/10 + 2, p);

                        }

                    }

                    else {

                        boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                        if (drawPictures == false) {

                            canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()/2, p);

                        } else {

                            canvas.drawText(text, canvas.getWidth()/2, deviceWidth/10, p);

                        }

                    }

                } else {

                    // Large displays draw one line at size 36, placed 75 pixels below the centre.
                    if (this.text.length() >= 14) {

                        // This overwrites the stored label, so getText then returns the shortened
                        // form. On later draws the 14-character result is cut again to the same 11
                        // characters plus dots.
                        this.text = text.substring(0, 11);
                        this.text = text + "...";

                    }

                    p.setTextSize(36);

                    canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()/2 + 75, p);

                }
            }
        } else {

            // With "ui" off, sizes are 13 or 26. The split rule needs more than 13 characters
            // here, so a 13-character label stays on one line, unlike department mode.
            if (displaywidth < 1920 && displayheight < 1200) {

                p.setTextSize(13);

            }
            else {

                p.setTextSize(26);

            }

            if (this.text.length() > 13) {

                String text1 = null;
                String text2 = null;

                if (this.text.length() > 26) {

                    text1 = text.substring(0, 13);
                    text2 = text.substring(13, 23);
                    text2 = text2 + "...";

                } else {

                    text1 = text.substring(0, (int) Math.ceil(text.length() / 2));
                    text2 = text.substring((int) Math.ceil(text.length() / 2));

                }

                boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                if (drawPictures == false) {

                    canvas.drawText(text1, canvas.getWidth()/2, canvas.getHeight()/2, p);

                    canvas.drawText(text2, canvas.getWidth()/2, canvas.getHeight()/2 + 10, p);

                } else {

                    canvas.drawText(text1, canvas.getWidth()/2, canvas.getHeight() - 12, p);

                    canvas.drawText(text2, canvas.getWidth()/2, canvas.getHeight() - 2, p);

                }
            } else {

                boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

                if (drawPictures == false) {

                    canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight()/2, p);

                } else {

                    canvas.drawText(text, canvas.getWidth()/2, canvas.getHeight() - 5, p);

                }
            }

            // No price line is drawn for a missing price or for the exact string "0.00". Other
            // zero forms such as "0" are still drawn.
            if (price == null || "0.00".equals(price)) {
                return;
            }

            // The preference is read again because the label branches above each read it only
            // inside their own scope.
            boolean drawPictures = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("switch_pictures", false);

            if (drawPictures == false) {

                p.setTextAlign(Paint.Align.CENTER);
                p.setTypeface(Typeface.SANS_SERIF);

                if (displaywidth < 1920 && displayheight < 1200) {

                    p.setTextSize(15);

                }
                else {

                    p.setTextSize(30);

                }

                // Without pictures, the price is drawn 18 pixels above the centre, over the
                // centred label.
                canvas.drawText(price, canvas.getWidth()/2, canvas.getHeight()/2 - 18, p);

            } else {

                p.setTextAlign(Paint.Align.CENTER);
                p.setTypeface(Typeface.SANS_SERIF);

                // With pictures, the price sits just above the bottom label lines. It is 21 pixels
                // from the bottom at size 11, or 30 pixels at size 22.
                if (displaywidth < 1920 && displayheight < 1200) {

                    p.setTextSize(11);
                    canvas.drawText(price, canvas.getWidth()/2, canvas.getHeight() - 21, p);

                }
                else {

                    p.setTextSize(22);
                    canvas.drawText(price, canvas.getWidth()/2, canvas.getHeight() - 30, p);

                }

            }
        }
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }
}
