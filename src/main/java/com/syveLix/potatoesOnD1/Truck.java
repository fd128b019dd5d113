/*
 * Vehicle that reuses Car's lane, direction and movement, but shows a truck image and explodes on
 * the second bomb click. Its constructor replaces both the image and the click listener that Car
 * set.
 */
package com.syveLix.potatoesOnD1;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

import java.util.List;

public abstract class Truck extends Car {
    /**
     * Counts clicks made with the bomb action checked. onExplosion fires only at exactly 2, while
     * in difficult mode every such click adds 7 money.
     */
    private int bombs = 0;

    public Truck(final Context context, final int width, final int height, final List<ToggleButton> actions, final List<Potatoes> potatoes) {
        super(context, width, height, actions, potatoes);
        setImageResource(R.drawable.truck);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(actions.get(4).isChecked()) {
                        bombs++;
                        if (bombs == 2)
                            onExplosion();
                        if(Boolean.parseBoolean(Folder.read("difficult", getContext())))
                            Folder.override("money", Integer.parseInt(Folder.read("money", getContext()))+7+"", getContext());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void move() {
        super.move();
    }
}
