/*
 * Starts the whole Swing program once through Framework.main, finds its window by title prefix,
 * and reaches the applet's menu bar and drawing panel through the content panes. Each test picks a
 * menu item by label through choose, which clears recorded uncaught exceptions, clicks the item on
 * the event thread, sends any mouse clicks, joins the panel's animation thread and checks the
 * window title before returning the panel's image. The static fields are set once in start and
 * read by every test, so all tests share one running window. Checks count pixels of one colour or
 * find lit bounds, and compare them with geometry worked from each fractal's rules.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the Fractal Framework, run as the program joins itself:
 * Framework.main once, then a menu click, the animation thread's end and the image it drew.
 */
public class FrameworkTest {

    /**
     * The program's window; it stays null if no frame title starts with the prefix, and the lookup
     * of the applet in start then throws a NullPointerException.
     */
    static JFrame frame;
    static JMenuBar menuBar;
    static Framework.Content content;
    static BufferedImage startImage;
    /**
     * Filled by the default uncaught handler from any thread; choose clears it first, so each
     * choice is judged only by its own errors.
     */
    static List<Throwable> uncaught = new ArrayList<Throwable>();

    @BeforeAll
    static void start() {
        // Installed before main, so exceptions escaping the animation or event threads are
        // recorded; exceptions caught elsewhere never reach it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        Framework.main(new String[0]);
        // If several frames match the prefix, the last one found is kept.
        for (Frame f : Frame.getFrames()) {
            if (f.getTitle().startsWith("ICS4U")) {
                frame = (JFrame) f;
            }
        }
        // The applet must be the first child of the window's content pane, and the panel the first
        // child of the applet's; another layout breaks these casts.
        Framework applet = (Framework) frame.getContentPane().getComponent(0);
        menuBar = applet.getJMenuBar();
        content = (Framework.Content) applet.getContentPane().getComponent(0);
        // The image before any menu choice, kept for the title-screen test.
        startImage = content.getImage();
    }

    /**
     * Click a menu item, wait for the animation thread to end and return what it drew.
     */
    static BufferedImage choose(String label, int... clicks) throws Exception {
        uncaught.clear();
        for (int m = 0; m < menuBar.getMenuCount(); m++) {
            // Every menu component is cast to JMenuItem, so a separator would throw a
            // ClassCastException; every item whose text matches is clicked.
            for (Component c : menuBar.getMenu(m).getMenuComponents()) {
                if (label.equals(((JMenuItem) c).getText())) {
                    // invokeAndWait returns only after the click has been handled on the event
                    // thread, so the thread field read below follows this choice.
                    SwingUtilities.invokeAndWait(() -> ((JMenuItem) c).doClick());
                }
            }
        }
        // Clicks come as x, y pairs, e.g. (300, 50, 50, 550) gives two clicks; an odd count throws
        // ArrayIndexOutOfBoundsException on the last.
        for (int i = 0; i < clicks.length; i += 2) {
            click(clicks[i], clicks[i + 1]);
        }
        Thread thread = content.thread;
        // The join gives up after two minutes, and the isAlive check then fails instead of hanging
        // the run.
        thread.join(120000);
        assertFalse(thread.isAlive(), label + ": the animation thread ends");
        assertTrue(uncaught.isEmpty(), label + ": " + uncaught);
        assertEquals("ICS4U: Fractal Framework: " + label, frame.getTitle());
        return content.getImage();
    }

    static void click(int x, int y) throws Exception {
        // A single left-button MOUSE_CLICKED is dispatched straight to the panel on the event
        // thread, without moving the real mouse.
        MouseEvent e = new MouseEvent(content, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                x, y, 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> content.dispatchEvent(e));
    }

    static int count(BufferedImage img, Color color) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Matches the full ARGB value, so only the exact colour counts.
                n += img.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    static boolean lit(BufferedImage img, int x, int y) {
        // Lit means any colour but black.
        return img.getRGB(x, y) != Color.black.getRGB();
    }

    /** The three lines of the title screen, white on black, and nothing below them. */
    static void assertTitleScreen(BufferedImage img) {
        int[] rowsWithText = new int[img.getHeight()];
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // Antialiased text is allowed: a non-black pixel only needs equal red and blue
                // bytes, e.g. 0xff808080 passes.
                assertTrue(rgb == Color.black.getRGB() || (rgb & 0xff) == ((rgb >> 16) & 0xff), "grey text on black");
                rowsWithText[y] += rgb == Color.white.getRGB() ? 1 : 0;
            }
        }
        // Rows 190, 255 and 315 cut through the three lines of text; rows 100, 222, 290 and 400
        // lie above, between and below them.
        assertTrue(rowsWithText[190] > 0 && rowsWithText[255] > 0 && rowsWithText[315] > 0);
        assertEquals(0, rowsWithText[100] + rowsWithText[222] + rowsWithText[290] + rowsWithText[400]);
    }

    @Test
    void startShowsTheTitleScreenAndSevenMenus() {
        assertEquals(600, startImage.getHeight());
        List<String> menus = new ArrayList<String>();
        for (int m = 0; m < menuBar.getMenuCount(); m++) {
            menus.add(menuBar.getMenu(m).getText());
        }
        assertEquals(List.of("Gaskets", "Cantor Sets", "Koch Constructions", "L-Systems",
                "Bracketed L-Systems", "IFS", "About"), menus);
        assertTitleScreen(startImage);
    }

    @Test
    void pascalsNumbersWritesThirtyRows() throws Exception {
        BufferedImage img = choose("Pascal's Numbers");
        // row r is written at y = 40 + 18 r: the 30th (r = 29) at 562, no 31st at 580
        int red = Color.red.getRGB(), last = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                int rgb = img.getRGB(x, y);
                assertTrue(rgb == red || rgb == Color.white.getRGB());
                // y only rises, so last ends at the lowest red row.
                last = rgb == red ? y : last;
            }
        }
        assertTrue(last >= 560 && last < 570, "last row at " + last);
    }

    @Test
    void chaosGamePlotsTheGasketInTheClickedTriangle() throws Exception {
        // three corners, then a fourth click that is ignored
        BufferedImage img = choose("The Chaos Game", 300, 50, 50, 550, 550, 550, 580, 20);
        int[] colors = {Color.red.getRGB(), Color.green.getRGB(), Color.blue.getRGB()};
        int[] counts = new int[3];
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                int rgb = img.getRGB(x, y);
                if (rgb != Color.black.getRGB()) {
                    // The gasket must stay in the clicked triangle, apex (300, 50) and base at y =
                    // 550, half-width (y - 50) / 2 plus one pixel of slack: at y = 550 that allows
                    // x from 49 to 551.
                    assertTrue(y >= 50 && y <= 550 && Math.abs(x - 300) <= (y - 50) / 2 + 1, x + "," + y);
                    // A pixel of another colour is counted as blue here, then fails on the next
                    // check.
                    counts[rgb == colors[0] ? 0 : rgb == colors[1] ? 1 : 2]++;
                    assertTrue(rgb == colors[0] || rgb == colors[1] || rgb == colors[2]);
                }
            }
        }
        // each corner gets its share; the middle of the medial triangle stays empty
        assertTrue(counts[0] > 5000 && counts[1] > 5000 && counts[2] > 5000);
        // The medial triangle has corners (175, 300), (425, 300) and (300, 550) and centroid near
        // (300, 383); all three probes sit inside it.
        assertFalse(lit(img, 300, 400) || lit(img, 290, 420) || lit(img, 310, 380));
        // Each corner is probed one pixel inside, where the chaos game must have landed.
        assertTrue(lit(img, 300, 51) && lit(img, 51, 549) && lit(img, 549, 549));
    }

    @Test
    void pascalsCarpetPlotsTheOddEntries() throws Exception {
        BufferedImage img = choose("Pascal's Carpet");
        // below the heading: entry c of row r is odd when c & r == c (Lucas)
        for (int r = 40; r < 599; r++) {
            for (int x = 0; x < 600; x++) {
                // Row r is centred on the panel, e.g. r = 100 starts at x = 250; for r = 6 (110),
                // c = 2 (010) is odd, as C(6, 2) = 15, while c = 1 fails the mask, as C(6, 1) = 6.
                int c = x - (600 - r) / 2;
                boolean odd = c >= 0 && c < r && (c & r) == c;
                assertEquals(odd, img.getRGB(x, r) == Color.red.getRGB(), x + "," + r);
            }
        }
    }

    @Test
    void linearCantorDoublesTheSegmentsEachRow() throws Exception {
        BufferedImage img = choose("Linear Cantor");
        for (int f = 1; f <= 5; f++) {
            int runs = 0;
            boolean blue = false;
            for (int x = 0; x < 600; x++) {
                // Level f is sampled at y = 20 f + 5 and its blue runs counted, e.g. f = 3 must
                // show 4 segments.
                boolean b = img.getRGB(x, 20 * f + 5) == Color.blue.getRGB();
                runs += b && !blue ? 1 : 0;
                blue = b;
            }
            assertEquals(1 << (f - 1), runs, "row " + f);
        }
        // The first segment covers x = 30 and x = 569 but neither x = 29 nor x = 571.
        assertTrue(img.getRGB(30, 25) == Color.blue.getRGB() && img.getRGB(569, 25) == Color.blue.getRGB());
        assertFalse(img.getRGB(29, 25) == Color.blue.getRGB() || img.getRGB(571, 25) == Color.blue.getRGB());
    }

    @Test
    void triadicCantorLeavesThreeQuartersPerLevel() throws Exception {
        BufferedImage img = choose("Triadic Cantor");
        // six levels of gaps in a triangle of 600 x 600 / 2 pixels, whose rounding widens the gaps
        int red = count(img, Color.red);
        // Six levels would leave 0.75^6 x 180000, about 32000 pixels; the bounds run from about
        // 24000 to about 37000.
        assertTrue(red > Math.pow(0.75, 7) * 180000 && red < Math.pow(0.75, 5.5) * 180000, "red pixels: " + red);
        assertTrue(img.getRGB(300, 450) == Color.white.getRGB() && img.getRGB(300, 225) == Color.white.getRGB());
    }

    @Test
    void quadricCantorLeavesEightNinthsPerLevel() throws Exception {
        BufferedImage img = choose("Quadric Cantor");
        // five levels of gaps in the 600 x 600 square
        double expected = Math.pow(8.0 / 9.0, 5) * 360000;
        // Expected is about 199800 pixels of the colour 0x8000, pure green at half strength, with
        // 3% slack.
        assertEquals(expected, count(img, new Color(0x8000)), expected * 0.03);
        assertEquals(Color.white.getRGB(), img.getRGB(300, 300));
    }

    @Test
    void kochSnowflakeGrowsAndIslandKeepsItsArea() throws Exception {
        BufferedImage img = choose("Triadic Koch Snowflake");
        // levels 0 to 6 on a triangle of circumradius 240 pixels, apex up: area A0 (8 - 3 (4/9)^6) / 5
        double triangle = 3 * Math.sqrt(3) / 4 * 240 * 240;
        // The triangle's area is about 74800 pixels, so the snowflake should hold about 119400 red
        // pixels.
        double expected = triangle * (8 - 3 * Math.pow(4.0 / 9.0, 6)) / 5;
        assertEquals(expected, count(img, Color.red), expected * 0.01);
        // The apex lies at y = 300 - 240 = 60, so (300, 62) sits just inside the tip.
        assertEquals(Color.red.getRGB(), img.getRGB(300, 62));
        // clicks on the finished snowflake neither draw another level nor go past the last
        click(300, 300);
        click(300, 300);
        // Red counts before and after the two clicks must match.
        assertEquals(count(img, Color.red), count(content.getImage(), Color.red));

        img = choose("Quadratic Koch Island");
        // the square of half-diagonal 240 pixels, its edges bent in and out alike
        assertEquals(2 * 240 * 240, count(img, Color.blue), 2 * 240 * 240 * 0.01);
        int outside = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                // 170 is just above 240 / sqrt(2), about 169.7, the square's half-side.
                boolean inSquare = Math.abs(x - 300) < 170 && Math.abs(y - 300) < 170;
                outside += !inSquare && img.getRGB(x, y) == Color.blue.getRGB() ? 1 : 0;
            }
        }
        assertTrue(outside > 10000, "bumps outside the square: " + outside);
    }

    @Test
    void islandTilingCoversThePanel() throws Exception {
        BufferedImage img = choose("Island Tiling #1");
        // Fewer than 3600 black pixels is under 1% of the 360000 in the panel.
        assertTrue(count(img, Color.black) < 3600, "black pixels: " + count(img, Color.black));
        for (Color c : new Color[] {Color.magenta, Color.red, Color.green, Color.yellow, Color.blue}) {
            assertTrue(count(img, c) > 30000, c.toString());
        }
    }

    @Test
    void lSystemDrawsTheTriadicSnowflake() throws Exception {
        BufferedImage img = choose("Triadic Snowflake");
        // a level-2 snowflake on the side 13.5 from (-6.7, -4): x to 6.8, y from -4 - 13.5 sqrt(3) / 6 to -4 + 13.5 sqrt(3) / 2
        int left = 600, right = 0, top = 600, bottom = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                if (lit(img, x, y)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // World coordinates from -10 to 10 map to pixels as (x + 10) x 30 and (10 - y) x 30, e.g.
        // x = -6.7 lands at pixel 99.
        assertEquals((-6.7 + 10) * 30, left, 3);
        assertEquals((6.8 + 10) * 30, right, 3);
        assertEquals((10 - (-4 + 13.5 * Math.sqrt(3) / 2)) * 30, top, 3);
        assertEquals((10 - (-4 - 13.5 * Math.sqrt(3) / 6)) * 30, bottom, 3);
    }

    @Test
    void bracketedLSystemDrawsTheWholePlantAndEnds() throws Exception {
        BufferedImage img = choose("Figure 1.24 a)");
        // the main stem: 3^5 steps of 0.08 straight up from (0, -9.7), drawn last to its tip at 9.74
        for (int y = 8; y <= 591; y++) {
            // 243 steps of 0.08 make 19.44, so the stem runs from y = -9.7 (pixel 591) to 9.74
            // (pixel 7.8, rounded to 8).
            assertTrue(lit(img, 300, y), "stem at " + y);
        }
        assertFalse(lit(img, 300, 5));
    }

    @Test
    void ifsFernFallsInsideItsBounds() throws Exception {
        BufferedImage img = choose("Fern #1");
        // Fern #1's attractor lies in x from -2.34 to 2.62, y from 0 to 10.23, drawn at 1.9 times from (0, -9.5)
        int left = 600, right = 0;
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                if (lit(img, x, y)) {
                    assertEquals(Color.green.getRGB(), img.getRGB(x, y));
                    // The scaled bounds give x from -4.45 to 4.98 and y from -9.5 to 9.94, i.e.
                    // pixels 166 to 450 across and 1 to 585 down.
                    assertTrue(x >= 166 && x <= 450 && y >= 1 && y <= 585, x + "," + y);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue(left < 185 && right > 430, left + " to " + right);
        assertTrue(count(img, Color.green) > 10000);
    }

    @Test
    void aboutShowsTheTitleScreen() throws Exception {
        choose("Linear Cantor");
        // Choosing Linear Cantor first means the title screen checked here was redrawn by the
        // About item, not left from start.
        assertTitleScreen(choose("Who & What"));
    }
}
