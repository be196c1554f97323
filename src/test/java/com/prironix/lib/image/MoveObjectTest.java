package com.prironix.lib.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// a 300x400 object centred in a 1000x1000 frame, moved by touches on its view
@RunWith(RobolectricTestRunner.class)
public class MoveObjectTest {
    private MoveObject view;
    private MovingUnit mu;

    @Before
    public void setUp() {
        view = new MoveObject(RuntimeEnvironment.getApplication());
        view.setSelectedImage(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 1000, 1000);
        mu = view.MU;
    }

    /** One event with a pointer at each (x, y) pair. */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragStopsFiftyPixelsPastTheFrame() {
        assertEquals(350, mu.X, 0);
        assertEquals(300, mu.Y, 0);
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        touch(MotionEvent.ACTION_MOVE, 390, 380);
        assertEquals(340, mu.X, 0);
        assertEquals(280, mu.Y, 0);
        touch(MotionEvent.ACTION_MOVE, 10, 10);
        assertEquals(-40, mu.X, 0);
        assertEquals(-50, mu.Y, 0);
        touch(MotionEvent.ACTION_MOVE, 2000, 2000);
        assertEquals(750, mu.X, 0);
        assertEquals(650, mu.Y, 0);
        touch(MotionEvent.ACTION_UP, 2000, 2000);
        touch(MotionEvent.ACTION_MOVE, 500, 500);
        assertEquals(750, mu.X, 0);
    }

    @Test
    public void pinchKeepsTheCentreAndStaysWithin200To600Wide() {
        touch(MotionEvent.ACTION_DOWN, 500, 500);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 500, 600, 500);
        touch(MotionEvent.ACTION_MOVE, 500, 500, 650, 500);
        assertEquals(330, mu.Width, 0.01);
        assertEquals(440, mu.Height, 0.01);
        assertEquals(500, mu.X + mu.Width / 2, 0.01);
        assertEquals(500, mu.Y + mu.Height / 2, 0.01);

        for (int d = 700; d <= 3000; d += 50) {
            touch(MotionEvent.ACTION_MOVE, 500, 500, 500 + d, 500);
            assertTrue(mu.Width <= 600);
        }
        assertTrue(mu.Width > 550);
        for (int d = 3000; d >= 0; d -= 30) {
            touch(MotionEvent.ACTION_MOVE, 500, 500, 500 + d, 500);
            assertTrue(mu.Width >= 200);
        }
        assertTrue(mu.Width < 250);
        assertEquals(500, mu.X + mu.Width / 2, 0.01);
    }

    @Test
    public void rotationAddsUpAcrossGestures() {
        for (int gesture = 1; gesture <= 2; gesture++) {
            touch(MotionEvent.ACTION_DOWN, 500, 500);
            touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 500, 400, 500);
            touch(MotionEvent.ACTION_MOVE, 500, 500, 500, 400);
            assertEquals(90 * gesture, mu.m_fRot, 0.01);
            touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 500, 500, 400);
            touch(MotionEvent.ACTION_UP, 500, 500);
        }
        assertEquals(300, mu.Width, 0);
    }
}
