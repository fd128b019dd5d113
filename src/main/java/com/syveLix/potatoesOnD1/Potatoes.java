/*
 * Base view for one potato plot that moves through a fixed cycle: plant, water, fertilize, then
 * reap. Planting spends one stored seed, sizes the image and installs a click handler. That
 * handler advances the cycle only when the checked toggle's index equals the expected stage and a
 * cooldown has expired. Each stage change clears nextActionAvailable and starts a timer that sets
 * it again, with a wait that grows with the stage. Subclasses are notified through onWater,
 * onFertilize and onReap after each step.
 */
package com.syveLix.potatoesOnD1;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import java.util.List;

public abstract class Potatoes extends AppCompatImageView {

    /**
     * Stage numbers double as indices into the action toggle list, so the toggle at index 1
     * waters, 2 fertilizes and 3 reaps.
     */
    private static final int WATER = 1, FERTILIZE = 2, REAP = 3;
    private static final int img = R.drawable.potatoe;

    /**
     * 0 before planting. Reap neither increments it nor clears nextActionAvailable, so once at
     * REAP every matching click reaps again.
     */
    private int nextAction;
    private boolean nextActionAvailable = true;
    private List<ToggleButton> actions;

    public Potatoes(Context context, float x, float y, List<ToggleButton> actions) {
        super(context);
        setX(x);
        setY(y);
        this.actions = actions;
    }

    public Potatoes(Context context, AttributeSet attrs, float x, float y, List<ToggleButton> actions) {
        super(context, attrs);
        setX(x);
        setY(y);
        this.actions = actions;
    }

    public Potatoes(Context context, AttributeSet attrs, int defStyleAttr, float x, float y, List<ToggleButton> actions) {
        super(context, attrs, defStyleAttr);
        setX(x);
        setY(y);
        this.actions = actions;
    }

    public void plant(){
        try {
            // An empty or missing seeds file makes parseInt throw, which the outer catch swallows,
            // so nothing is planted.
            int seeds = Integer.parseInt(Folder.read("seeds", getContext()));
            if(seeds <= 0){
                return;
            } else {
                nextActionAvailable = false;
                nextAction++;
                Folder.override("seeds", (seeds-1) + "", getContext());
                setImageResource(img);
                sound();
                int dimen = (int) getResources().getDimension(R.dimen.potatoes_size_plant);
                setLayoutParams(new LinearLayout.LayoutParams(dimen, dimen));
                waitForAvailable();

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The first checked toggle wins. With none checked, action stays 0,
                            // which matches no stage, so the click does nothing.
                            int action = 0;
                            for (ToggleButton button : actions) {
                                if (button.isChecked()) {
                                    action = actions.indexOf(button);
                                    break;
                                }
                            }

                            switch (nextAction) {
                                case WATER:
                                    if (nextActionAvailable && action == WATER) {
                                        water();
                                    }
                                    break;
                                case FERTILIZE:
                                    if (nextActionAvailable && action == FERTILIZE)
                                        fertilize();
                                    break;
                                case REAP:
                                    if (nextActionAvailable && action == REAP)
                                        reap();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void water(){
        try {
            int dimen = (int) getResources().getDimension(R.dimen.potatoes_size_water);
            setLayoutParams(new LinearLayout.LayoutParams(dimen, dimen));
            sound();
            nextActionAvailable = false;
            nextAction++;
            waitForAvailable();
            onWater();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void fertilize(){
        try {
            int dimen = (int) getResources().getDimension(R.dimen.potatoes_size_fertilize);
            setLayoutParams(new LinearLayout.LayoutParams(dimen, dimen));
            sound();
            nextActionAvailable = false;
            nextAction++;
            waitForAvailable();
            onFertilize();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reap(){
        try {
            String improvement = Folder.read("improvement", getContext());
            int amount;
            if (!improvement.equals(""))
                amount = Integer.parseInt(improvement);
            else
                amount = 1;
            // The increment comes from the improvement file and defaults to 1 when it is empty;
            // for example, improvement 3 and 10 stored potatoes gives 13. If the potatoes file is
            // empty, parsing fails and neither the sound nor onReap runs.
            Folder.override("potatoes", (Integer.parseInt(Folder.read("potatoes", getContext())) + amount) + "", getContext());
            sound();
            onReap();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sound(){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Requires the game, sounds and potatoes preferences to be true or unset.
            boolean sounds = prefs.getBoolean("game", true) && prefs.getBoolean("sounds", true) && prefs.getBoolean("potatoes", true);
            if (sounds) {
                MediaPlayer player = MediaPlayer.create(getContext(), R.raw.potatoe_plant);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    public abstract void onWater();

    public abstract void onFertilize();

    public abstract void onReap();

    public abstract void onDestroy();

    /**
     * The cooldown is 2000 ms, or 4000 ms when the stored difficult value is exactly "true",
     * multiplied by the new stage. In normal mode that is 2 s after planting, 4 s after watering
     * and 6 s after fertilizing.
     */
    private void waitForAvailable(){
        boolean difficult = Folder.read("difficult", getContext()).equals("true");
        int delay;
        if(difficult)
            delay = 4000;
        else
            delay = 2000;
        // The 100 ms tick does nothing; only onFinish matters.
        new CountDownTimer(delay * nextAction, 100) {
            @Override
            public void onTick(long millisUntilFinished) { }

            @Override
            public void onFinish() {
                nextActionAvailable = true;
            }
        }.start();
    }
}
