/*
 * Base for a moving vehicle view. On creation it may play a warning sound, picks a random blue or
 * red image and a random lane, and then starts driving across the screen. Its movement timer asks
 * the subclass for the current potato views on every tick. It calls onDestroy on any potato whose
 * on-screen bounds overlap the vehicle, and vibrates if sounds are enabled. A click while the
 * fifth action toggle is checked calls onExplosion and, when the stored difficult flag is true,
 * adds 2 to the stored money. Colour and direction are fixed at construction.
 */
package com.syveLix.potatoesOnD1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Car extends AppCompatImageView {
    protected boolean blue;
    /**
     * True when the car drives toward the top of the screen; move uses it to choose the sign of
     * each step.
     */
    protected boolean up;
    /**
     * Replaced on every movement tick by the result of potatoes(), so the list given here only
     * matters until the first tick.
     */
    protected List<Potatoes> potatoes;

    public Car(final Context context, final int width, final int height, final List<ToggleButton> actions, final List<Potatoes> potatoes){
        super(context);

        try {
            warning();
            this.potatoes = potatoes;
            // nextInt(2) yields only 0 or 1, so exactly one of the two colour branches runs.
            int colour = new Random().nextInt(2);
            // Fixed 108 by 60 pixel size; its height is reused below to place the upward lane.
            setLayoutParams(new LinearLayout.LayoutParams(108, 60));
            //set the colour
            if(colour == 0){
                blue = true;
                setImageResource(R.drawable.car_blue);
            } else if(colour == 1){
                blue = false;
                setImageResource(R.drawable.car_red);
            }

            //set the position
            Random pos = new Random();
            int side = pos.nextInt(2);
            // Side 0 starts at the top edge in the left half and drives down; side 1 starts near
            // the bottom in the right half and drives up. With width 1080 and height 1920, side 1
            // gives x in 540..1079 and y = 1920 - 2*60 = 1800.
            if(side == 0){
                setRotation(270);
                setX(pos.nextInt(width/2));
                setY(0);
                up = false;
            } else if(side == 1){
                setRotation(90);
                setX(pos.nextInt(width/2)+Math.round(width/2f));
                setY(height-getLayoutParams().height*2);
                up = true;
            }

            // Movement starts from the constructor, so an overriding move in a subclass runs
            // before that subclass's constructor body.
            move();

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Index 4 of the toggle list is the action that targets cars. If parsing
                        // the stored money fails, for example on an empty file, the reward is
                        // skipped after onExplosion has already run.
                        if(actions.get(4).isChecked()) {
                            onExplosion();
                            if(Boolean.parseBoolean(Folder.read("difficult", getContext())))
                                Folder.override("money", Integer.parseInt(Folder.read("money", getContext()))+2+"", getContext());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public Car(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Car(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isBlue(){
        return blue;
    }

    public boolean isUp(){
        return up;
    }

    public void setPotatoes(List<Potatoes> potatoes) {
        this.potatoes = potatoes;
    }

    public void move(){
        try {
            // Boolean.parseBoolean gives false for a missing or empty file, so the step is 2
            // pixels per tick normally and 4 when difficult.
            int step = 2 * (Boolean.parseBoolean(Folder.read("difficult", getContext())) ? 2 : 1);

            final Car car = this;
            // Ticks every 30 ms for 40 seconds, about 1333 ticks. A car therefore travels roughly
            // 2666 pixels, or 5333 when difficult, and then stops where it is.
            new CountDownTimer(40000, 30) {
                @Override
                public void onTick(long l) {
                    try {
                        float y = getY();
                        setY(y + step * (up ? -1 : 1));

                        potatoes = potatoes();
                        // Iterating a copy lets onDestroy change the underlying list without
                        // disturbing this loop.
                        for (Potatoes potato : new ArrayList<>(potatoes)) {
                            if (viewsIntersect(potato, car)) {
                                potato.onDestroy();
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(car.getContext());
                                // Vibration uses the same game and sounds preferences as the
                                // warning, both defaulting to true.
                                boolean sounds = prefs.getBoolean("game", true) && prefs.getBoolean("sounds", true);
                                if (sounds) {
                                    Vibrator vibrator = (Vibrator) car.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    // API 26 and later take a VibrationEffect; older devices use
                                    // the millisecond overload.
                                    if(Build.VERSION.SDK_INT >= 26){
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(500);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                }
            }.start();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds screen-space rectangles from each view's location, width and height, and reports
     * whether their areas overlap; the rectangles are local, so intersect shrinking rect1 has no
     * effect elsewhere.
     */
    private static boolean viewsIntersect(View v1, View v2){
        if (v1 == null || v2 == null)
            return false;
        try {
            int[] point1 = new int[2];
            v1.getLocationOnScreen(point1);
            Rect rect1 = new Rect(point1[0], point1[1], point1[0] + v1.getWidth(), point1[1] + v1.getHeight());
            int[] point2 = new int[2];
            v2.getLocationOnScreen(point2);
            Rect rect2 = new Rect(point2[0], point2[1], point2[0] + v2.getWidth(), point2[1] + v2.getHeight());
            return rect1.intersect(rect2);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public abstract void onExplosion();

    /**
     * Called on every movement tick to fetch the potatoes to test for collisions.
     */
    public abstract List<Potatoes> potatoes();

    private void warning(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Plays only when the game, sounds and warning preferences are all true or unset; the
            // player releases itself when playback completes.
            boolean warning = prefs.getBoolean("game", true) && prefs.getBoolean("sounds", true) && prefs.getBoolean("warning", true);
            if (warning) {
                MediaPlayer player = MediaPlayer.create(getContext(), R.raw.car_warning);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
