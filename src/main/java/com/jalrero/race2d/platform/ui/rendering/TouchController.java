/*
 * Turns touch pointers into control inputs. Each pointer is stored as a Touch in window pixels
 * with y flipped, so the origin is bottom-left as in the HUD projection. After each down or move
 * event, processAction converts every touch to window percentages and binds it to a HUD layout,
 * pushing button or slider values. Releasing a finger resets long-press buttons to 0. Touches are
 * ignored until setWindowSize gives a nonzero size.
 */
package com.jalrero.race2d.platform.ui.rendering;

import android.view.MotionEvent;
import android.view.View;

import com.jalrero.race2d.core.control.Control;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class TouchController implements View.OnTouchListener {

    private List<Touch> gestures = new LinkedList<>();
    private float width;
    private float height;

    void setWindowSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Without a size, percentages would divide by zero, so events are consumed and dropped.
        if (width == 0 || height == 0) {
            return true;
        }
        int actionIndex = motionEvent.getActionIndex();
        int action = motionEvent.getActionMasked();
        // The pointer id stays fixed while a finger is down, unlike its index, so touches are
        // matched by id.
        int pId = motionEvent.getPointerId(actionIndex);

        switch (action) {
            // A move event carries every pointer, so each is updated by its own id; unknown ids
            // are skipped.
            case MotionEvent.ACTION_MOVE:
                int count = motionEvent.getPointerCount();
                int id;
                for (int i = 0; i < count; i++) {
                    id = motionEvent.getPointerId(i);
                    movePointer(id, motionEvent.getX(i), height - motionEvent.getY(i));
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // Y is flipped: in a 1920-pixel-high window, a touch at screen y 100 is stored as
                // 1820.
                gestures.add(new Touch(pId, motionEvent.getX(actionIndex), height - motionEvent.getY(actionIndex)));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                removeTouch(pId);
                break;
            // After the last finger is lifted the list is cleared, and the method returns before
            // processAction, so no value is pushed again.
            case MotionEvent.ACTION_UP:
                removeTouch(pId);
                gestures.clear();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture lifts every finger still down, releasing what they hold.
                while (!gestures.isEmpty()) {
                    removeTouch(gestures.get(0).id);
                }
                return true;
        }
        processAction();
        return true;
    }

    /**
     * For a 1080x1920 window, a touch at (540, 1820) becomes (50%, about 94.8%). A touch is bound
     * on the first call that finds it inside a layout; each matching layout pushes its value, and
     * the touch keeps the last match. A button pushes 1.0 only at binding, while a bound slider
     * pushes its ratio on every call, even after the finger leaves its area. A touch outside every
     * layout is tested again on each call.
     */
    private void processAction() {
        float xPct, yPct;
        for (Touch touch : gestures) {
            xPct = touch.x * 100 / width;
            yPct = touch.y * 100 / height;
            if (touch.layout == null) {
                for (HudLayout l : HudLayout.getValues()) {
                    if (l.contains(xPct, yPct)) {
                        touch.layout = l;
                        if (l.isButton()) {
                            Control.push(l.action(), 1.0f);
                        } else if (l.isSlider()) {
                            Control.push(l.action(), l.ratio(xPct, yPct));
                        }
                    }
                }
            } else {
                if (touch.layout.isSlider()) {
                    Control.push(touch.layout.action(), touch.layout.ratio(xPct, yPct));
                }
            }
        }
    }

    private void movePointer(int id, float x, float y) {
        Touch touch = getTouch(id);
        if (touch != null) {
            touch.updatePosition(x, y);
        }
    }

    private Touch getTouch(int id) {
        for (Touch touch : gestures) {
            if (touch.id == id) {
                return touch;
            }
        }
        return null;
    }


    /**
     * Only the first touch with this id is removed; a long-press button gets 0 pushed to release
     * its action, while other button types get nothing here.
     */
    private void removeTouch(int pointerId) {
        Iterator<Touch> iter = gestures.iterator();
        Touch t;
        while (iter.hasNext()) {
            t = iter.next();
            if (t.id == pointerId) {
                if (t.layout != null && t.layout.getHudType() == HudType.CONTROL_BUTTON_LONG_PRESS) {
                    Control.push(t.layout.action(), 0.0f);
                }
                iter.remove();
                break;
            }
        }
    }

    private static class Touch {
        private final int id;
        private float x;
        private float y;
        /**
         * Null until processAction binds the touch to a layout; once bound, it never changes.
         */
        private HudLayout layout;

        Touch(int id, float x, float y) {
            this.id = id;
            this.x = x;
            this.y = y;
        }

        void updatePosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
