/*
 * Runs the bubble board: a grid of colour indices, the shot in flight, and the drawing and touch
 * handling around them. A touch calls fire, which sets a velocity and posts a runnable that calls
 * step every 16 ms. step moves the bubble, bounces it off the side walls and on contact calls
 * stick, which places it, pops same-coloured groups and drops unattached bubbles before reporting.
 * Hosts fill the board through setBoard and pushRow and react through the Listener, which must be
 * set before any shot sticks or a row reaches the bottom.
 */
package com.telvorix.game.puzzlebubble;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ultimate.apps.bubble.R;

// The board of the single-player and the arcade game: ROWS rows of COLS cells, every other row shifted
// half a bubble. Positions are in bubble diameters; the launcher sits at the bottom centre.
public class BubbleGameView extends View {

    /**
     * Callbacks to the host: onShot after each bubble that sticks above the lose row, onLost when
     * the board is lost, and onRetry on a touch after the loss.
     */
    public interface Listener {
        void onShot(int popped, int fallen);
        void onLost();
        void onRetry();
    }

    /**
     * LOSE_ROW is the first row no bubble may occupy: a shot stuck there, or a pushed row reaching
     * it, ends the game.
     */
    static final int COLS = 8, ROWS = 13, LOSE_ROW = 12;
    /**
     * ROW_H is about √3/2, the vertical spacing of touching unit circles in offset rows. WIDTH
     * adds half a diameter so shifted rows fit. LAUNCH_Y is 13 × 0.866 + 1.5 ≈ 12.76.
     */
    static final float ROW_H = 0.866f, WIDTH = COLS + 0.5f, LAUNCH_Y = ROWS * ROW_H + 1.5f, STEP = 0.3f;
    private static final int[] IDS = {R.drawable.bubble_0, R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3,
            R.drawable.bubble_4, R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7};

    private final BmpWrap[] bubbles = new BmpWrap[IDS.length];
    /**
     * Each cell holds a colour index, or -1 when empty.
     */
    final int[][] grid = new int[ROWS][COLS];
    /**
     * offset is the parity that decides which rows are shifted (see cx); cur is the colour in the
     * launcher and next the one after it.
     */
    int offset, cur, next;
    /**
     * Position of the flying bubble and its movement per step, in diameters.
     */
    float sx, sy, vx, vy;
    boolean flying, over;
    private Listener listener;
    private final Random random = new Random();
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private float scale = 1;

    public BubbleGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < IDS.length; i++) {
            bubbles[i] = new BmpWrap(IDS[i]);
            bubbles[i].bmp = BitmapFactory.decodeResource(getResources(), bubbles[i].id);
        }
        paint.setColor(0xFFFFFFFF);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // rows: a digit a colour, '-' an empty cell
    public void setBoard(String[] rows) {
        // Resetting offset makes row 0 unshifted again, whatever pushRow left behind.
        offset = 0;
        flying = over = false;
        for (int r = 0; r < ROWS; r++)
            fillRow(r, r < rows.length ? rows[r] : "");
        // Colours are drawn after the rows are filled, so the launcher only holds colours present
        // on the new board.
        cur = randomColour();
        next = randomColour();
        invalidate();
    }

    // moves every row down one, keeping its shift, and puts row in at the top
    public void pushRow(String row) {
        // arraycopy handles overlapping ranges, so each row reference moves down one and the old
        // bottom row is dropped.
        System.arraycopy(grid, 0, grid, 1, ROWS - 1);
        grid[0] = new int[COLS];
        // Toggling offset keeps each moved row's shift: row r under offset 0 has parity r, and as
        // row r+1 under offset 1 its parity is r+2 ≡ r.
        offset ^= 1;
        fillRow(0, row);
        for (int v : grid[LOSE_ROW])
            if (v >= 0 && !over)
                lose();
        invalidate();
    }

    private void fillRow(int r, String row) {
        // Characters past the string's end, or that are not digits, become -1, so a short or empty
        // string leaves the rest of the row empty.
        for (int c = 0; c < COLS; c++)
            grid[r][c] = c < row.length() && Character.isDigit(row.charAt(c)) ? row.charAt(c) - '0' : -1;
    }

    public boolean isCleared() {
        return colours().isEmpty();
    }

    private List<Integer> colours() {
        List<Integer> colours = new ArrayList<>();
        for (int[] row : grid)
            for (int v : row)
                if (v >= 0 && !colours.contains(v))
                    colours.add(v);
        return colours;
    }

    private int randomColour() {
        List<Integer> colours = colours();
        // Each distinct colour is equally likely, however many bubbles carry it; an empty board
        // allows any of the eight bitmaps.
        return colours.isEmpty() ? random.nextInt(IDS.length) : colours.get(random.nextInt(colours.size()));
    }

    float cx(int r, int c) {
        // For r=1, c=0, offset 0 this gives 0.5 + 0.5 = 1.0.
        return c + 0.5f + ((r + offset) & 1) / 2f;
    }

    private double distance(int r, int c) {
        return Math.hypot(cx(r, c) - sx, r * ROW_H + 0.5f - sy);
    }

    // fires the current bubble towards (tx, ty), never downwards
    void fire(float tx, float ty) {
        if (flying || over)
            return;
        // Capping dy at -0.5 keeps the shot moving upward even for a touch at or below the
        // launcher.
        float dx = tx - WIDTH / 2, dy = Math.min(ty - LAUNCH_Y, -0.5f);
        float len = (float) Math.hypot(dx, dy);
        // The direction is scaled to length STEP, so a touch straight above the launcher gives vx
        // = 0, vy = -0.3.
        vx = dx / len * STEP;
        vy = dy / len * STEP;
        sx = WIDTH / 2;
        sy = LAUNCH_Y;
        flying = true;
        post(flight);
    }

    private final Runnable flight = new Runnable() {
        @Override
        public void run() {
            if (step())
                postDelayed(this, 16);
            invalidate();
        }
    };

    // moves the flying bubble one step, off the side walls; false once it has stuck
    boolean step() {
        if (!flying)
            return false;
        sx += vx;
        sy += vy;
        // Mirrors about the wall line: on the left 0.4 becomes 0.6; on the right, with WIDTH 8.5,
        // 8.1 becomes 7.9.
        if (sx < 0.5f || sx > WIDTH - 0.5f) {
            vx = -vx;
            sx = sx < 0.5f ? 1 - sx : 2 * WIDTH - 1 - sx;
        }
        // The bubble sticks on reaching the ceiling, or on coming within 0.9 diameters of any
        // occupied cell centre.
        boolean hit = sy <= 0.5f;
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                hit |= grid[r][c] >= 0 && distance(r, c) < 0.9;
        if (hit)
            stick();
        return flying;
    }

    // puts the bubble in the nearest free cell, pops its group of three or more and drops what no longer hangs
    private void stick() {
        flying = false;
        int br = 0, bc = 0;
        // Starts from (0,0) and switches whenever the current pick is occupied or the new cell is
        // closer, ending at the nearest empty cell.
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (grid[r][c] < 0 && (grid[br][bc] >= 0 || distance(r, c) < distance(br, bc))) {
                    br = r;
                    bc = c;
                }
        grid[br][bc] = cur;
        // A bubble in the lose row or below ends the game without an onShot call.
        if (br >= LOSE_ROW) {
            lose();
            return;
        }
        List<int[]> group = new ArrayList<>();
        group.add(new int[]{br, bc});
        reach(group, cur);
        // The new bubble counts toward the three; below that, neither popped nor fallen is
        // reported.
        int popped = group.size() >= 3 ? group.size() : 0, fallen = 0;
        if (popped > 0) {
            for (int[] p : group)
                grid[p[0]][p[1]] = -1;
            List<int[]> top = new ArrayList<>();
            for (int c = 0; c < COLS; c++)
                if (grid[0][c] >= 0)
                    top.add(new int[]{0, c});
            // Everything still joined to a top-row bubble, of any colour, stays; the rest falls.
            boolean[][] held = reach(top, -1);
            for (int r = 0; r < ROWS; r++)
                for (int c = 0; c < COLS; c++)
                    if (grid[r][c] >= 0 && !held[r][c]) {
                        grid[r][c] = -1;
                        fallen++;
                    }
        }
        cur = next;
        next = randomColour();
        // Called last, so the host may replace the board with cur and next already updated.
        listener.onShot(popped, fallen);
    }

    // adds to cells every bubble joined to them, of the given colour (any when colour < 0)
    private boolean[][] reach(List<int[]> cells, int colour) {
        boolean[][] seen = new boolean[ROWS][COLS];
        for (int[] p : cells)
            seen[p[0]][p[1]] = true;
        // Breadth-first: the loop reads cells while appending to it, and stops once no new
        // neighbour is added.
        for (int i = 0; i < cells.size(); i++) {
            int r = cells.get(i)[0], c = cells.get(i)[1], s = (r + offset) & 1;
            // For a shifted row (s = 1) at column 3, the cells above and below are columns 3 and
            // 4; for an unshifted row they are columns 2 and 3.
            int[][] around = {{r, c - 1}, {r, c + 1}, {r - 1, c + s - 1}, {r - 1, c + s}, {r + 1, c + s - 1}, {r + 1, c + s}};
            for (int[] n : around)
                if (n[0] >= 0 && n[0] < ROWS && n[1] >= 0 && n[1] < COLS && !seen[n[0]][n[1]]
                        && grid[n[0]][n[1]] >= 0 && (colour < 0 || grid[n[0]][n[1]] == colour)) {
                    seen[n[0]][n[1]] = true;
                    cells.add(n);
                }
        }
        return seen;
    }

    private void lose() {
        over = true;
        flying = false;
        listener.onLost();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (over)
                listener.onRetry();
            else
                fire(event.getX() / scale, event.getY() / scale);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The largest number of pixels per diameter that fits WIDTH across and the launcher plus
        // one diameter down; 850×1400 gives min(100, 101.8) = 100.
        scale = Math.min(w / WIDTH, h / (LAUNCH_Y + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = (LOSE_ROW * ROW_H + 0.1f) * scale;
        canvas.drawLine(0, line, WIDTH * scale, line, paint);
        canvas.drawLine(WIDTH * scale, 0, WIDTH * scale, getHeight(), paint);
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (grid[r][c] >= 0)
                    draw(canvas, grid[r][c], cx(r, c), r * ROW_H + 0.5f, 1);
        // The current bubble sits at the launcher unless it is flying; the next one waits two
        // diameters left, at 0.7 size.
        draw(canvas, cur, flying ? sx : WIDTH / 2, flying ? sy : LAUNCH_Y, 1);
        draw(canvas, next, WIDTH / 2 - 2, LAUNCH_Y, 0.7f);
    }

    private void draw(Canvas canvas, int colour, float x, float y, float size) {
        float h = size / 2;
        rect.set((x - h) * scale, (y - h) * scale, (x + h) * scale, (y + h) * scale);
        canvas.drawBitmap(bubbles[colour].bmp, null, rect, null);
    }
}
