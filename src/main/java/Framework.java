/*
 * Runs a window of fractal animations chosen from a menu, either as a standalone program through
 * main or as an applet. main and init build the window, the menus and a table of
 * iterated-function-system coefficients. A menu choice reaches actionPerformed, which replaces the
 * Drawable held by the shared Content panel and starts an animation thread with a chosen frame
 * delay. That thread repeatedly has Content make a fresh image cleared to the drawable's
 * background, call its draw method, repaint and sleep, until finished() reports true or a newer
 * thread takes over. Each drawable keeps its own progress counter that draw advances, so every
 * frame is redrawn from scratch with one more step of detail. The static content, frame and menu
 * fields are filled by main and init before actionPerformed relies on them.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;
import java.util.TreeMap;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Acts as the listener for every menu item it creates; the drawables below are inner classes, so
 * they can read appDimen directly.
 */
public class Framework extends javax.swing.JApplet implements ActionListener {

    /**
     * Fixed 600 by 600 drawing size: it centres the window, sizes the Content panel and the first
     * image, and is handed to the drawables, which map world coordinates onto it.
     */
    private static Dimension appDimen = new Dimension(600, 600);
    /**
     * Set by init; start and actionPerformed reach the panel only through this static, so init
     * must run before either of them.
     */
    private static Content content;
    /**
     * Assigned in main; actionPerformed writes the chosen command into its title.
     */
    private static javax.swing.JFrame frame;
    private static String title = "ICS4U: Fractal Framework";
    /**
     * Points at the menu currently being filled; addMenuItem adds to whatever this holds, so init
     * reassigns it before each group of items.
     */
    private static JMenu menu;
    /**
     * IFS coefficient sets keyed by menu label; actionPerformed looks them up with the item's
     * action command, so a key must match its label exactly or TreeMap.get yields null.
     */
    private TreeMap<String, Code> library        = new TreeMap<String, Code>();

    /**
     * Builds the window by hand and calls init and start itself, the life-cycle steps an applet
     * container would otherwise perform.
     */
    public static void main(String args[]) {
        frame = new javax.swing.JFrame();
        frame.setTitle(title);
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Ending the JVM on close also ends any animation thread that is still drawing or
                // sleeping.
                System.exit(0);
            }
        });
        java.awt.GraphicsConfiguration gc = frame.getGraphicsConfiguration();
        java.awt.Rectangle rect = gc.getBounds();
        // Centres the window from the 600 by 600 drawing size rather than the packed frame size;
        // on a 1920 by 1080 screen this gives (1920 - 600) / 2 = 660 and (1080 - 600) / 2 = 240.
        frame.setLocation((rect.width - appDimen.width) / 2, (rect.height - appDimen.height) / 2);
        JApplet applet = new Framework();
        // init must run before the applet is added and packed, because it creates the Content
        // panel whose preferred size pack uses.
        applet.init();
        frame.getContentPane().add(applet);
        // pack sizes the frame to the Content panel's preferred 600 by 600 plus the menu bar;
        // resizing is then turned off so the panel stays at the size the drawables assume.
        frame.pack();
        frame.setResizable(false);
        frame.setVisible(true);
        // start paints the initial About screen once.
        applet.start();
    }

    /**
     * Creates the panel, then each menu by assigning the shared menu field and adding its labels,
     * then fills the IFS library. The labels double as action commands, so they must match the
     * strings tested in actionPerformed and, for the IFS group, the keys put into library.
     */
    @Override
    public void init() {
        content = new Content();
        this.getContentPane().add(content);
        javax.swing.JMenuBar mb = new javax.swing.JMenuBar();
        this.setJMenuBar(mb);
        // Each group begins by replacing menu and adding it to the bar; items added afterwards
        // land in this menu until the next replacement.
        menu = new JMenu("Gaskets");
        mb.add(menu);
        addMenuItem("Pascal's Numbers");
        addMenuItem("The Chaos Game");
        addMenuItem("Pascal's Carpet");
        menu = new JMenu("Cantor Sets");
        mb.add(menu);
        addMenuItem("Linear Cantor");
        addMenuItem("Triadic Cantor");
        addMenuItem("Quadric Cantor");
        menu = new JMenu("Koch Constructions");
        mb.add(menu);
        addMenuItem("Triadic Koch Snowflake");
        addMenuItem("Quadratic Koch Island");
        addMenuItem("Snowflake Tiling #1");
        addMenuItem("Snowflake Tiling #4");
        addMenuItem("Island Tiling #1");
        addMenuItem("Island Tiling #2");
        menu = new JMenu("L-Systems");
        mb.add(menu);
        addMenuItem("Triadic Snowflake");
        addMenuItem("Quadratic Island");
        addMenuItem("Figure 1.7 a)");
        addMenuItem("Figure 1.7 b)");
        addMenuItem("Islands and Lakes");
        addMenuItem("Figure 1.9 a)");
        addMenuItem("Figure 1.9 b)");
        addMenuItem("Figure 1.9 c)");
        addMenuItem("Figure 1.9 d)");
        addMenuItem("Figure 1.9 e)");
        addMenuItem("Figure 1.9 f)");
        addMenuItem("Dragon Curve: Figure 1.10 a)");
        addMenuItem("Sierpinski Gasket: Figure 1.10 b)");
        addMenuItem("Hilbert");
        addMenuItem("Gosper");
        addMenuItem("Peano");
        menu = new JMenu("Bracketed L-Systems");
        mb.add(menu);
        addMenuItem("Figure 1.24 a)");
        addMenuItem("Figure 1.24 b)");
        addMenuItem("Figure 1.24 c)");
        addMenuItem("Figure 1.24 d)");
        addMenuItem("Figure 1.24 e)");
        addMenuItem("Figure 1.24 f)");
        menu = new JMenu("IFS");
        mb.add(menu);
        addMenuItem("Fern #1");
        addMenuItem("Fern #2");
        addMenuItem("Leaf");
        addMenuItem("Maple Leaf");
        addMenuItem("Tree #1");
        addMenuItem("Tree #2");
        menu = new JMenu("About");
        mb.add(menu);
        addMenuItem("Who & What");
        
        // Each row holds one affine map as a, b, c, d, e, f, which IFS.draw applies as x' = a x +
        // b y + e and y' = c x + d y + f; the second array gives each map's chance of being
        // picked, one per row, here 0.1 + 0.08 + 0.08 + 0.74 = 1.
        library.put("Fern #1",   new Code(
                            new double[][] {{0.0,    0.0,    0.0,    0.16,   0.0,    0.0  },
                                            {0.2,   -0.26,   0.23,   0.22,   0.0,    1.6  },
                                            {-0.15,  0.28,   0.26,   0.24,   0.0,    0.44 },
                                            {0.75,   0.04,  -0.04,   0.85,   0.0,    1.6  }},
                            new double[] {0.1,0.08,0.08,.74}));
        // Same maps as Fern #1 except the first entry of the last row, with the picking chances
        // shifted further towards that last map.
        library.put("Fern #2",   new Code(
                            new double[][] {{0.0,    0.0,    0.0,    0.16,   0.0,    0.0  },
                                            {0.2,   -0.26,   0.23,   0.22,   0.0,    1.6  },
                                            {-0.15,  0.28,   0.26,   0.24,   0.0,    0.44 },
                                            {0.85,   0.04,  -0.04,   0.85,   0.0,    1.6  }},
                            new double[] {0.01, 0.07, 0.07, 0.85}));
        // Leaf, Maple Leaf and Tree #1 give each of their four maps the same chance of 0.25.
        library.put("Leaf",      new Code(
                            new double[][] {{0.0,    0.2439, 0.0,    0.3053, 0.0,    0.0    },
                                            {0.7248, 0.0337,-0.0253, 0.7426, 0.206,  0.2538 },
                                            {0.1583,-0.1297, 0.355,  0.3676, 0.1383, 0.175  },
                                            {0.3386, 0.3694, 0.2227,-0.0756, 0.0679, 0.0826 }},
                            new double[] {0.25,     0.25,   0.25,   0.25}));
        library.put("Maple Leaf",new Code(
                            new double[][] {{0.14,  0.01, 0.0,    0.51,   -0.08,  -1.31 },
                                            {0.43,  0.52,-0.45,   0.5,     1.49,  -0.75 },
                                            {0.45, -0.49, 0.47,   0.47,   -1.62,  -0.74 },
                                            {0.49,  0.0,  0.0,    0.51,    0.02,   1.62 }},
                            new double[] {0.25, 0.25, 0.25, 0.25}));
        library.put("Tree #1",   new Code(
                            new double[][] {{0.01,  0.0,    0.0,    0.45,   0.0,    0.0  },
                                            {-0.01, 0.0,    0.0,   -0.45,   0.0,    0.4  },
                                            {0.42,  -0.42,  0.42,   0.42,   0.0,    0.4  },
                                            {0.42,  0.42,   -0.42,  0.42,   0.0,    0.4  }},
                            new double[] {0.25, 0.25, 0.25, 0.25}));
        // Five maps with five equal chances of 0.2; the probability array must have as many
        // entries as there are rows, because IFS.draw uses the index it picks from the
        // probabilities to select a row.
        library.put("Tree #2",   new Code(
                            new double[][] {{0.195,-0.488,  0.344,  0.443,  0.4431,  0.2452 },
                                            {0.462, 0.414, -0.252,  0.361,  0.2511,  0.5692 },
                                            {-0.637,0.0,    0.0,    0.501,  0.8562,  0.2512 },
                                            {-0.035,0.07,  -0.469,  0.022,  0.4884,  0.5069 },
                                            {-0.058,-0.07,  0.453, -0.111,  0.5976,  0.0969 }},
                            new double[] {0.2,  0.2,    0.2,    0.2,    0.2}));
    }

    /**
     * Uses the label as the action command so actionPerformed can dispatch on the same string, and
     * registers this applet as the item's listener.
     */
    private void addMenuItem(String label) {
        JMenuItem mi = new JMenuItem(label);
        mi.setActionCommand(label);
        menu.add(mi);
        mi.addActionListener(this);
    }

    /**
     * Draws the current drawable once and repaints without starting a thread; at startup that is
     * the About screen set by the Content constructor.
     */
    @Override
    public void start() {
        content.createNewImage();
        content.repaint();
    }

    /**
     * Dispatches on the menu label: each branch installs a new drawable as content.current and,
     * apart from the About entry, starts a fresh animation thread whose argument is the delay in
     * milliseconds between frames. A thread already running leaves its loop at its next check,
     * because startThread replaces the field that loop compares against.
     */
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        frame.setTitle(title + ": " + command);

        if ("Pascal's Numbers".equals(command)) {

            // 30 rows, shown one more per frame every 200 ms.
            content.current = new PascalsNumbers(30);
            content.startThread(200);

        } else if ("The Chaos Game".equals(command)) {

            content.current = new ChaosGame(appDimen);
            content.startThread(200);
            
        } else if ("Pascal's Carpet".equals(command)) {

            content.current = new PascalsCarpet(appDimen);
            // The carpet adds a single pixel row per frame over roughly 600 rows, hence the short
            // 10 ms delay.
            content.startThread(10);
            
        } else if ("Linear Cantor".equals(command)) {

            content.current = new LinearCantor(appDimen, 5);
            content.startThread(200);
            
        } else if ("Triadic Cantor".equals(command)) {

            content.current = new TriadicCantor(appDimen, 7);
            content.startThread(200);
          
        } else if ("Quadric Cantor".equals(command)) {

            content.current = new QuadricCantor(appDimen, 6);
            content.startThread(500);
        
        } else if ("Triadic Koch Snowflake".equals(command)) {

            content.current = new TriadicKoch(appDimen, 7);
            content.startThread(500);
        
        } else if ("Quadratic Koch Island".equals(command)) {

            content.current = new QuadraticKoch(appDimen, 5);
            content.startThread(500);

        } else if ("Snowflake Tiling #1".equals(command)) {

            content.current = new SnowflakeTiling(appDimen, 1);
            content.startThread(200);
            
        } else if ("Snowflake Tiling #4".equals(command)) {

            content.current = new SnowflakeTiling(appDimen, 4);
            content.startThread(200);
            
        } else if ("Island Tiling #1".equals(command)) {

            content.current = new IslandTiling(appDimen, 1);
            content.startThread(200);
            
        } else if ("Island Tiling #2".equals(command)) {

            content.current = new IslandTiling(appDimen, 2);
            content.startThread(200);
            
        } else if ("Triadic Snowflake".equals(command)) {

            // After the name, axiom, keys and productions come heading, step length, turn angle,
            // stroke width, factor, sides per rule, order n and start x and y. Here the axiom has
            // 3 F and each F becomes 4 F per order, so order 2 gives 48 segments, which matches
            // the frame cap 4^2 * 3 = 48 the constructor computes.
            content.current = new LSystem(appDimen, "Triadic Koch Snowflake", "F++F++F", "F", new String[] {"F-F++F-F"}, 0.0, 1.5, 60.0, 4, 3, 4, 2, -6.7, -4.0);
            content.startThread(100);

        } else if ("Quadratic Island".equals(command)) {

            // Four F in the axiom and eight F per rewrite at order 2 give 4 * 8^2 = 256 segments,
            // equal to the cap computed from 8, 2 and factor 4.
            content.current = new LSystem(appDimen, "Quadratic Koch Island", "F-F-F-F", "F", new String[] {"F+F-F-FF+F+F-F"}, 0.0, 0.66, 90.0, 4, 4, 8, 2, -5.0, 5.0);
            content.startThread(20);
            
        } else if ("Figure 1.7 a)".equals(command)) {

            content.current = new LSystem(appDimen, "Figure 1.7 a)", "F-F-F-F", "F", new String[] {"F+FF-FF-F-F+F+FF-F-F+F+FF+FF-F"}, 0.0, 0.25, 90.0, 2, 4, 18, 2, -4.5, 4.5);
            content.startThread(5);

        } else if ("Figure 1.7 b)".equals(command)) {

            content.current = new LSystem(appDimen, "Figure 1.7b)", "F-F-F-F", "F", new String[] {"F+F-F-F+F"}, 90.0, 0.1, 90.0, 1, 4, 5, 4, -4.0, -4.0);
            content.startThread(5);

        } else if ("Islands and Lakes".equals(command)) {

            // Two keys: F is rewritten by the first production and f by the second, and f moves
            // the turtle without drawing, which leaves gaps in the outline.
            content.current = new LSystem(appDimen, command, "F+F+F+F", "Ff", new String[] {"F+f-FF+F+FF+Ff+FF-f+FF-F-FF-Ff-FFF", "ffffff"}, 0.0, 0.05, 90.0, 1, 4, 18, 3, -5.5, -5.5);
            content.startThread(4);
            
        } else if ("Figure 1.9 a)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"FF-F-F-F-F-F+F"}, 0.0, 0.12, 90.0, 1, 4, 8, 4, 4.0, 7.5);
            content.startThread(3);
            
        } else if ("Figure 1.9 b)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"FF-F-F-F-FF"}, 0.0, 0.22, 90.0, 1, 4, 7, 4, -8.9, 8.9);
            content.startThread(3);
            
        } else if ("Figure 1.9 c)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"FF-F+F-F-FF"}, 0.0, 0.3, 90.0, 1, 4, 7, 4, -3.5, 3.6);
            content.startThread(3);
            
        } else if ("Figure 1.9 d)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"FF-F--F-F"}, 0.0, 0.08, 90.0, 1, 4, 5, 5, -9.7, 9.7);
            content.startThread(3);
            
        } else if ("Figure 1.9 e)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"F-FF--F-F"}, 0.0, 0.2, 90.0, 1, 4, 5, 5, 8.0, 0.5);
            content.startThread(3);
            
        } else if ("Figure 1.9 f)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F-F-F-F", "F", new String[] {"F-F+F-F-F"}, 0.0, 0.2, 90.0, 1, 4, 5, 5, -7.5, 2.5);
            content.startThread(3);
            
        } else if ("Dragon Curve: Figure 1.10 a)".equals(command)) {

            // The letters l and r only steer the rewriting; draw acts on nothing but +, -, F, f, [
            // and ], so only the F produced by the rules draws.
            content.current = new LSystem(appDimen, command, "Fl", "lr", new String[] {"l+rF+", "-Fl-r"}, 90.0, 0.4, 90.0, 1, 1, 2, 10, 5.5, -2.0);
            content.startThread(3);
            
        } else if ("Sierpinski Gasket: Figure 1.10 b)".equals(command)) {

            // Heading 180 starts the turtle pointing towards negative x.
            content.current = new LSystem(appDimen, command, "XF", "XY", new String[] {"YF+XF+Y", "XF-YF-X"}, 180.0, 0.3, 60.0, 1, 1, 3, 6, 9.5, -8.0);
            content.startThread(3);
            
        } else if ("Hilbert".equals(command)) {

            // Factor 0 makes the frame cap 0, which limit can no longer equal once its first
            // increment has happened, so this curve finishes only when draw has used the whole
            // definition.
            content.current = new LSystem(appDimen, command, "X", "XY", new String[] {"-YF+XFX+FY-", "+XF-YFY-FX+"}, 0.0, 0.6, 90.0, 1, 0, 6, 5, -9.2, 9.2);
            content.startThread(10);
            
        } else if ("Gosper".equals(command)) {

            content.current = new LSystem(appDimen, command, "XF", "XY", new String[] {"X+YF++YF-FX--FXFX-YF+", "-FX+YFYF++YF+FX--FX-Y"}, 0.0, 0.3, 60.0, 1, 1, 12, 4, 3.0, -8.0);
            content.startThread(10);
            
        } else if ("Peano".equals(command)) {

            content.current = new LSystem(appDimen, command, "X", "XY", new String[] {"XFYFX+F+YFXFY-F-XFYFX", "YFXFY-F-XFYFX+F+YFXFY"}, 0.0, 0.24, 90.0, 1, 1, 16, 4, -9.6, -9.6);
            content.startThread(10);

        } else if ("Figure 1.24 a)".equals(command)) {

            // Heading 90 points the turtle up the screen, and the brackets save and restore
            // position and heading so each branch returns to its stem.
            content.current = new LSystem(appDimen, command, "F", "F", new String[] {"F[+F]F[-F]F"}, 90.0, 0.08, 25.7, 1, 2, 5, 5, 0.0, -9.7);
            content.startThread(3);
            
        } else if ("Figure 1.24 b)".equals(command)) {

            content.current = new LSystem(appDimen, command, "F", "F", new String[] {"F[+F]F[-F][F]"}, 90.0, 0.3, 20.0, 1, 2, 5, 5, 0.0, -9.5);
            content.startThread(3);
            
        } else if ("Figure 1.24 c)".equals(command)) {

            // As with Hilbert, factor 8 times 0^4 gives a cap of 0, so completion depends on
            // reaching the end of the string.
            content.current = new LSystem(appDimen, command, "F", "F", new String[] {"FF-[-F+F+F]+[+F-F-F]"}, 90.0, 0.33, 22.5, 1, 8, 0, 4, -2.5, -9.5);
            content.startThread(3);
            
        } else if ("Figure 1.24 d)".equals(command)) {

            // Keys X and F: X grows branches, while each F doubles to FF per order, so older stems
            // lengthen as the plant grows.
            content.current = new LSystem(appDimen, command, "X", "XF", new String[] {"F[+X]F[-X]+X","FF"}, 90.0, 0.075, 20.0, 2, 1, 4, 7, 0.0, -9.5);
            content.startThread(3);
            
        } else if ("Figure 1.24 e)".equals(command)) {

            content.current = new LSystem(appDimen, command, "X", "XF", new String[] {"F[+X][-X]FX","FF"}, 90.0, 0.075, 25.7, 1, 1, 4, 7, 0.0, -9.5);
            content.startThread(3);
            
        } else if ("Figure 1.24 f)".equals(command)) {

            content.current = new LSystem(appDimen, command, "X", "XF", new String[] {"F-[[X]+X]+F[+FX]-X","FF"}, 90.0, 0.23, 22.5, 2, 2, 5, 5, 0.0, -9.5);
            content.startThread(3);
                    
        } else if ("Fern #1".equals(command)) {

            // After the coefficient set come the point budget, the scale and the x and y offsets
            // in world units; with a budget of 100000 the run ends after 10 frames, since the
            // per-frame point count goes 1000, 11000, ... 91000 and then exceeds the budget.
            content.current = new IFS(command, library.get(command), 100000, 1.9, 0.0, -9.5);
            content.startThread(100);

        } else if ("Fern #2".equals(command)) {

            content.current = new IFS(command, library.get(command), 100000, 1.9, 0.0, -9.5);
            content.startThread(100);

        } else if ("Leaf".equals(command)) {

            content.current = new IFS(command, library.get(command), 100000, 22.0, -9.5, -9.5);
            content.startThread(100);

        } else if ("Maple Leaf".equals(command)) {

            content.current = new IFS(command, library.get(command), 100000, 2.9, 0.1, 0.0);
            content.startThread(100);

        } else if ("Tree #1".equals(command)) {

            content.current = new IFS(command, library.get(command), 100000, 4.0, 0.0, 0.0);
            content.startThread(100);

        } else if ("Tree #2".equals(command)) {

            content.current = new IFS(command, library.get(command), 100000, 20.0, -10.0, -10.0);
            content.startThread(100);

        } else if ("Who & What".equals(command)) {

            // The About screen is drawn once here without a thread; a thread still running leaves
            // its loop at its next check, because About.finished() always returns true.
            content.current = new About(appDimen);
            content.createNewImage();
            content.repaint();

        }
    }

    /**
     * Draws Pascal's triangle as numbers, recomputing every row from the single 1 on each frame
     * and showing one more row than the frame before. Frames start at 2 rows and stop after the
     * frame that shows all of them, when row passes rows.
     */
    public class PascalsNumbers implements Drawable {

        private int rows;
        /**
         * Number of rows the next frame draws; starts at 2 and grows by one per draw.
         */
        int row;
        boolean completed;

        public PascalsNumbers(int rows) {

            this.rows = rows;
            row = 2;
        }

        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            g.setColor(fgColor);
            int fontSize = 10;
            g.setFont(new Font("Courier", Font.BOLD, fontSize * 2));
            g.drawString("The first " + rows + " rows of Pascal's Triangle...", 0, 25);
            g.setFont(new Font("Courier", Font.BOLD, fontSize));
            int first[] = {1};
            // Pass r draws row r, counting the single 1 as row 0, and then replaces first with row
            // r + 1 built from it.
            for (int r = 0; r < row; r++) {
                for (int c = 0; c < first.length; c++) {
                    // Columns sit 50 pixels apart and rows fontSize * 9 / 5 = 18 pixels apart
                    // below a 40-pixel top margin; numbers are left-aligned, so the rows are not
                    // centred.
                    g.drawString(Integer.toString(first[c]), 20 + c * 50, 40 + fontSize * 9 / 5 * r);
                }
                // Both ends are 1 and each inner entry sums the two above it, so {1, 2, 1} becomes
                // {1, 3, 3, 1}; at 30 rows the largest entry built, C(30, 15), is about 1.6 *
                // 10^8, well inside int.
                int second[] = new int[first.length + 1];
                second[second.length - 1] = 1;
                second[0] = 1;
                for (int i = 1; i < second.length - 1; i++) {
                    second[i] = first[i - 1] + first[i];
                }
                first = second;
            }
            row++;
            // Turns true after the frame that drew all 30 rows, since row is then 31.
            completed = row > rows;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }

    }

    /**
     * Shows Pascal's triangle modulo 2 as pixels: the constructor computes every entry's parity
     * once, and each frame plots one more row, centred, with a pixel wherever the entry is odd.
     */
    public class PascalsCarpet implements Drawable {

        int width;
        int height;
        int row;
        boolean completed;
        boolean[][] elements;

        public PascalsCarpet(Dimension appDimen) {

            this.width = appDimen.width;
            this.height = appDimen.height;
            row = 2;
            // Square table of height by height, of which only entries with column at most row are
            // filled.
            elements = new boolean[height][height];
            elements[1][1] = true;
            elements[1][0] = true;
            elements[0][0] = true;
            for (int r = 2; r < height; r++) {
                elements[r][r] = true;  // ends with a 1
                elements[r][0] = true;  // begins with a 1
                for (int c = 1; c < r; c++) {
                    // XOR gives the parity of a sum of two entries, odd plus odd being even, so
                    // row 2 becomes true, false, true for 1, 2, 1.
                    elements[r][c] = elements[r - 1][c - 1] ^ elements[r - 1][c];
                }
            }
        }

        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            g.setColor(fgColor);
            int fontSize = 10;
            g.setFont(new Font("Courier", Font.BOLD, fontSize * 2));
            g.drawString("The first " + height + " rows of Pascal's Triangle...", 30, 25);
            g.setFont(new Font("Courier", Font.BOLD, fontSize));
            for (int r = 0; r < row; r++) {
                // Centres a row of r pixels across the width: row 100 on a 600-pixel width starts
                // at (600 - 100) / 2 = 250.
                int offset = (width - r) / 2;
                for (int c = 0; c < r; c++) {
                    if (elements[r][c]) {
                        // A line from a point to itself draws a single pixel.
                        g.drawLine(offset + c, r, offset + c, r);
                    }
                }
            }
            row++;
            // Completes when row reaches height, after 598 frames for a 600-pixel height since row
            // starts at 2.
            completed = row == height;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Builds a Sierpinski-style triangle: a full triangle is painted, then the middle triangles
     * removed at each recursion level are painted over in the background colour. The constructor
     * precomputes those gaps grouped by level, and each frame paints one more level of them.
     */
    public class TriadicCantor extends Plane2D implements Drawable {

        Polygon triangle;
        int level;                  // number of gap levels drawn so far
        int depth;
        ArrayList<ArrayList<Polygon>> gaps;
        boolean completed;

        public TriadicCantor(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            // Vertices are the apex (width / 2, 0), bottom left (0, height) and bottom right
            // (width, height), unset array entries being 0; later code relies on vertices 1 and 2
            // sharing a y value.
            int xpoints[] = new int[3];
            xpoints[0] = width / 2;
            xpoints[2] = width;
            int ypoints[] = new int[3];
            ypoints[1] = height;
            ypoints[2] = height;
            triangle = new Polygon(xpoints, ypoints, 3);

            // One list per level with room for 1, 3, 9, ... gaps, since each level triples the
            // number of triangles.
            gaps = new ArrayList<ArrayList<Polygon>>(depth);
            int number = 1;
            for (int i = 0; i < depth; i++) {
                gaps.add(new ArrayList<Polygon>(number));
                number *= 3;
            }
            // Level 0 holds the single middle gap of the whole triangle; for 600 by 600 its
            // corners are the edge midpoints (150, 300), (300, 600) and (450, 300).
            gaps.get(0).add(removeFrom(triangle));
            deconstruct(triangle, 1);
            level = 0;
        }

        /**
         * Build the data structure for later drawing.
         * @param t the triangle to split
         * @param level the gap level its sub-triangles belong to
         */
        private void deconstruct(Polygon t, int level) {
            // Splits t into its three corner half-size triangles, recurses into each first and
            // then records their middle gaps at this level, so level k collects 3^k gaps and
            // recursion stops at depth.
            if (level < depth) {
                Polygon u = reduce(t, 0);   // t is reduced 3 times for u, ll and lr
                Polygon ll = reduce(t, 1);
                Polygon lr = reduce(t, 2);
                deconstruct(u, level + 1);  // deconstruct u further
                deconstruct(ll, level + 1); // deconstruct ll further
                deconstruct(lr, level + 1); // deconstruct lr further
                gaps.get(level).add(removeFrom(u));
                gaps.get(level).add(removeFrom(ll));
                gaps.get(level).add(removeFrom(lr));
            }
        }

        /**
         * The gap's corners are the midpoints of t's edges; the middle vertex takes t.ypoints[1]
         * directly, which is the bottom edge's midpoint only because vertices 1 and 2 share a y
         * value.
         */
        private Polygon removeFrom(Polygon t) {
            int xp[] = {(t.xpoints[0] + t.xpoints[1]) / 2, (t.xpoints[1] + t.xpoints[2]) / 2, (t.xpoints[0] + t.xpoints[2]) / 2};
            int yp[] = {(t.ypoints[0] + t.ypoints[1]) / 2, (t.ypoints[1]), (t.ypoints[0] + t.ypoints[1]) / 2};
            return new Polygon(xp, yp, 3);
        }

        /**
         * which 0 gives the top half-size triangle, 1 the bottom left and 2 the bottom right;
         * cases 1 and 2 copy the base y to both lower vertices and case 0 halves equal values, so
         * each result keeps a horizontal base with vertex 1 on the left.
         */
        private Polygon reduce(Polygon t, int which) {
            int[] pointsx = null, pointsy = null;

            switch (which) {
                case 0:
                    pointsx = new int[]{t.xpoints[0], (t.xpoints[0] + t.xpoints[1]) / 2, (t.xpoints[0] + t.xpoints[2]) / 2};
                    pointsy = new int[]{t.ypoints[0], (t.ypoints[0] + t.ypoints[1]) / 2, (t.ypoints[0] + t.ypoints[2]) / 2};
                    break;
                case 1:
                    pointsx = new int[]{(t.xpoints[0] + t.xpoints[1]) / 2, t.xpoints[1], (t.xpoints[1] + t.xpoints[2]) / 2};
                    pointsy = new int[]{(t.ypoints[0] + t.ypoints[1]) / 2, t.ypoints[1], t.ypoints[1]};
                    break;
                case 2:
                    pointsx = new int[]{(t.xpoints[0] + t.xpoints[2]) / 2, (t.xpoints[1] + t.xpoints[2]) / 2, t.xpoints[2]};
                    pointsy = new int[]{(t.ypoints[0] + t.ypoints[2]) / 2, t.ypoints[1], t.ypoints[1]};
                    break;
            }
            return new Polygon(pointsx, pointsy, 3);
        }

        /**
         * Paints the full triangle and then the gaps of every level below level; the first frame
         * shows no gaps, and finished() turns true once level reaches depth.
         */
        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            g.setColor(fgColor);
            g.fillPolygon(triangle);
            g.setColor(bgColor);
            for (int l = 0; l < level; l++) {
                for (Polygon p : gaps.get(l)) {
                    g.fillPolygon(p);
                }
            }
            level++;        // include up to this level in the gaps
            completed = level == depth;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Builds a carpet from a square: the middle ninth is removed, and the same is repeated in each
     * of the eight surrounding ninths. As in TriadicCantor, the gaps are precomputed per level and
     * each frame paints one more level.
     */
    public class QuadricCantor extends Plane2D implements Drawable {

        Polygon square;
        int level;                  // number of gap levels drawn so far
        int depth;
        /**
         * These two fields hide the Drawable constants, giving a white background and a mid green
         * fill whose green channel is 0x80.
         */
        Color bgColor = Color.white;

        Color fgColor = new Color(0x8000);
        ArrayList<ArrayList<Polygon>> gaps;

        boolean completed;

        public QuadricCantor(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            // Corners run top left, top right, bottom right, bottom left; reduce and removeFrom
            // read x from corners 0 and 1 and y from corners 0 and 3.
            int xpoints[] = new int[4];
            xpoints[1] = width;
            xpoints[2] = width;
            int ypoints[] = new int[4];
            ypoints[2] = height;
            ypoints[3] = height;
            square = new Polygon(xpoints, ypoints, 4);

            // Each level holds eight times as many gaps as the one above: 1, 8, 64, ...
            gaps = new ArrayList<ArrayList<Polygon>>(depth);
            int number = 1;
            for (int i = 0; i < depth; i++) {
                gaps.add(new ArrayList<Polygon>(number));
                number *= 8;
            }
            gaps.get(0).add(removeFrom(square));
            deconstruct(square, 1);
            level = 0;
        }

        /**
         * Build the data structure for later drawing.
         * @param t the square to split
         * @param level the gap level its sub-squares belong to
         */
        private void deconstruct(Polygon t, int level) {
            if (level < depth) {
                // Cases 0 to 2 are the top row of ninths from left to right, 3 and 4 the middle
                // left and right, and 5 to 7 the bottom row; the centre ninth is the gap, not a
                // child.
                Polygon ul = reduce(t, 0); // t is reduced 8 times for each subrectangle
                Polygon um = reduce(t, 1);
                Polygon ur = reduce(t, 2);
                Polygon ml = reduce(t, 3);
                Polygon mr = reduce(t, 4);
                Polygon ll = reduce(t, 5);
                Polygon lm = reduce(t, 6);
                Polygon lr = reduce(t, 7);
                deconstruct(ul, level + 1);
                deconstruct(um, level + 1);
                deconstruct(ur, level + 1);
                deconstruct(ml, level + 1);
                deconstruct(mr, level + 1);
                deconstruct(ll, level + 1);
                deconstruct(lm, level + 1);
                deconstruct(lr, level + 1);
                gaps.get(level).add(removeFrom(ul));
                gaps.get(level).add(removeFrom(um));
                gaps.get(level).add(removeFrom(ur));
                gaps.get(level).add(removeFrom(ml));
                gaps.get(level).add(removeFrom(mr));
                gaps.get(level).add(removeFrom(ll));
                gaps.get(level).add(removeFrom(lm));
                gaps.get(level).add(removeFrom(lr));
            }
        }

        private Polygon removeFrom(Polygon t) {

            // Takes the points one and two thirds of the way across each axis; for the full 600 by
            // 600 square the gap spans 200 to 400 on both.
            int xp[] = {(2 * t.xpoints[0] + t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3};
            int yp[] = {(2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3};
            return new Polygon(xp, yp, 4);
        }

        private Polygon reduce(Polygon t, int which) {
            int[] pointsx = null, pointsy = null;

            switch (which) {
                case 0:
                    pointsx = new int[]{t.xpoints[0], (2 * t.xpoints[0] + t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3, t.xpoints[0]};
                    pointsy = new int[]{t.ypoints[0], t.ypoints[0], (2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3};
                    break;
                case 1:
                    pointsx = new int[]{(2 * t.xpoints[0] + t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3};
                    pointsy = new int[]{t.ypoints[0], t.ypoints[0], (2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3};
                    break;
                case 2:
                    pointsx = new int[]{(t.xpoints[0] + 2 * t.xpoints[1]) / 3, t.xpoints[1], t.xpoints[1], (t.xpoints[0] + 2 * t.xpoints[1]) / 3};
                    pointsy = new int[]{t.ypoints[0], t.ypoints[0], (2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3};
                    break;
                case 3:
                    pointsx = new int[]{t.xpoints[0], (2 * t.xpoints[0] + t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3, t.xpoints[0]};
                    pointsy = new int[]{(2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3};
                    break;
                case 4:
                    pointsx = new int[]{(t.xpoints[0] + 2 * t.xpoints[1]) / 3, t.xpoints[1], t.xpoints[1], (t.xpoints[0] + 2 * t.xpoints[1]) / 3};
                    pointsy = new int[]{(2 * t.ypoints[0] + t.ypoints[3]) / 3, (2 * t.ypoints[0] + t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3};
                    break;
                case 5:
                    pointsx = new int[]{t.xpoints[0], (2 * t.xpoints[0] + t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3, t.xpoints[0]};
                    pointsy = new int[]{(t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, t.ypoints[3], t.ypoints[3]};
                    break;
                case 6:
                    pointsx = new int[]{(2 * t.xpoints[0] + t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (t.xpoints[0] + 2 * t.xpoints[1]) / 3, (2 * t.xpoints[0] + t.xpoints[1]) / 3};
                    pointsy = new int[]{(t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, t.ypoints[3], t.ypoints[3]};
                    break;
                case 7:
                    pointsx = new int[]{(t.xpoints[0] + 2 * t.xpoints[1]) / 3, t.xpoints[1], t.xpoints[1], (t.xpoints[0] + 2 * t.xpoints[1]) / 3};
                    pointsy = new int[]{(t.ypoints[0] + 2 * t.ypoints[3]) / 3, (t.ypoints[0] + 2 * t.ypoints[3]) / 3, t.ypoints[3], t.ypoints[3]};
                    break;
            }
            return new Polygon(pointsx, pointsy, 4);
        }

        /**
         * Like TriadicCantor.draw: each frame repaints the square and the gaps of every level
         * below level, then advances level until it reaches depth.
         */
        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            g.setColor(fgColor);
            g.fillPolygon(square);
            g.setColor(bgColor);
            for (int l = 0; l < level; l++) {
                for (Polygon p : gaps.get(l)) {
                    g.fillPolygon(p);
                }
            }
            level++;        // include up to this level in the gaps
            completed = level == depth;
        }

        public Color getBackgroundColor() {

            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Draws the linear Cantor set as rows of bars, one row per level, each row keeping the outer
     * thirds of the bars above it. The intervals live in a heap-ordered array built once in the
     * constructor, and each frame draws one more level.
     */
    public class LinearCantor extends Plane2D implements Drawable {
        int depth;
        int rowStart = 10;
        int rowSpacing = 10;
        /**
         * Each element is used as an interval, x being its left end and y its right end in world
         * coordinates.
         */
        Point2D sequence[];
        Color bgColor;
        Color fgColor;
        Point2D segment;
        int level;
        int node;
        boolean terminate;
        boolean completed;

        public LinearCantor(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            // 1 << depth slots, with slot 0 left empty, hold depth full levels: depth 5 gives 32
            // slots and nodes 1 to 31 spread over levels of 1, 2, 4, 8 and 16 intervals.
            sequence = new Point2D[1 << depth];
            fgColor = new Color(0x0000FF);
            // The starting interval runs from -9 to 9 world units, which scrX maps to pixels 30 to
            // 570 on a 600-pixel width.
            segment = new Point2D(-9.0, 9.0);
            node = 1;   // heap storage starting at node 1
            sequence[node] = segment;
            propagate(segment, node);
            level = 1;
            terminate = false;
            setVisible(true);
        }

        /**
         * Splits seg into its outer thirds and recurses into both before storing them at 2n and 2n
         * + 1; for (-9, 9) the children are (-9, -3) and (3, 9).
         */
        private void propagate(Point2D seg, int n) {
            int leftChild = n << 1; // left child of n is 2n
            int rightChild = leftChild + 1;             // right child
            // Recursion ends once the children would fall outside the array, leaving the bottom
            // level as leaves.
            if (leftChild < sequence.length) {
                double leftBound = (2 * seg.x + seg.y) / 3;
                double rightBound = (seg.x + 2 * seg.y) / 3;
                Point2D left = new Point2D(seg.x, leftBound);
                Point2D right = new Point2D(rightBound, seg.y);
                propagate(left, leftChild);
                propagate(right, rightChild);
                sequence[leftChild] = left;
                sequence[rightChild] = right;
            }
        }

        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            g.setBackground(getBackgroundColor());
            g.setColor(fgColor);
            // traverse the heap, drawing elements at level f at offset 2*rowStart*f
            int lo = 1;     // first node of the current heap level
            int hi = 2;
            // Level f occupies nodes 2^(f-1) to 2^f - 1, which lo and hi track; its bars are
            // rowStart pixels tall and sit 2 * rowStart * f pixels down, so level 1 starts at y =
            // 20.
            for (int f = 1; f <= level; f++) {
                for (int i = lo; i < hi; i++) {
                    double a = sequence[i].getCoordinate(0);
                    double b = sequence[i].getCoordinate(1);
                    Rectangle rect = new Rectangle(scrX(a), 0, scrX(b) - scrX(a), rowStart);
                    rect.translate(0, 2 * rowStart * f);
                    g.fill(rect);
                }
                lo = hi;
                hi <<= 1;   // advance to next level
            }
            // level grows up to depth; the frame that draws all depth levels calls terminate,
            // whose flag is what finished() reports.
            if (level < depth) {
                level++;
            } else {    // stop the thread when there is nothing else to do
                terminate();
            }
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public void terminate() {
            terminate = true;
        }

        public boolean finished() {

            return terminate;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Fills a Koch snowflake, one order per frame. The constructor scales and turns a triangle
     * from Sprite, then derives each order from the one before by replacing every edge with four
     * edges, storing orders 0 to depth in sequence; draw fills order level and advances level.
     */
    public class TriadicKoch extends Plane2D implements Drawable {

        ArrayList<Sprite> sequence;
        Sprite triangle;
        boolean completed;
        int level;
        int depth;
        /**
         * Rotation by -60 degrees, combined with translations in constructSequence to turn a point
         * about another point.
         */
        Transform2D rotNeg60 = new Transform2D();
        /**
         * These repeat Plane2D's bounds; scrX and scrY, declared in Plane2D, keep using Plane2D's
         * own copies.
         */
        double maxX = 10, minX = -10, maxY = 10, minY = -10;
        double domain = maxX - minX, range = maxY - minY;

        public TriadicKoch(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            sequence = new ArrayList<Sprite>(depth);
            triangle = new Sprite();
            triangle.createData(3);     // a regular triangle
            Transform2D t = new Transform2D();
            t.setRotation(Math.PI / 2);
            Transform2D s = new Transform2D();
            // Scale of 8 world units, 0.8 of maxX.
            s.setScale(maxX * 0.8);
            t = t.mul(s);
            triangle.transform(t);
            sequence.add(triangle);
            rotNeg60.setRotation(-Math.PI / 3);
            constructSequence(0);
            completed = false;
            level = 0;
        }

        /**
         * For each edge from a to the next vertex it adds a, the one-third point b, the bump tip c
         * and the two-thirds point d; the next vertex arrives as the following edge's a, so each
         * order has four times as many vertices: 3, 12, 48, ...
         */
        private void constructSequence(int n) {
            if (n < depth) {
                Point2DList parent = sequence.get(n).getData();
                ArrayList<Point2D> plist = parent.getPoints();
                ArrayList<Point2D> child = new ArrayList<Point2D>(4 * plist.size());
                for (int i = 0; i < plist.size(); i++) {
                    Point2D a = plist.get(i);
                    // The modulo wraps the last vertex's edge back to the first, closing the
                    // outline.
                    Point2D to = plist.get((i + 1) % plist.size());
                    Point2D b = new Point2D(a.x + (to.x - a.x) / 3, a.y + (to.y - a.y) / 3);
                    Point2D d = new Point2D(a.x + 2 * (to.x - a.x) / 3, a.y + 2 * (to.y - a.y) / 3);
                    Transform2D T1 = new Transform2D();
                    T1.setTranslation(new Point2D(-b.x, -b.y));
                    Transform2D T2 = new Transform2D();
                    T2.setTranslation(new Point2D(b.x, b.y));
                    // Translating b to the origin, rotating by -60 degrees and translating back
                    // turns d about b, which puts c at the apex of an equilateral bump on the
                    // middle third.
                    Transform2D comp = T2.mul(rotNeg60.mul(T1));
                    // Only the first two rows of the composite's element array are applied, as an
                    // affine map whose third column is the translation.
                    double t[][] = comp.getTransform2D().getElements();
                    Point2D c = new Point2D(t[0][0] * d.x + t[0][1] * d.y + t[0][2], t[1][0] * d.x + t[1][1] * d.y + t[1][2]);
                    child.add(new Point2D(a));
                    child.add(new Point2D(b));
                    child.add(new Point2D(c));
                    child.add(new Point2D(d));
                }
                sequence.add(new Sprite(new Point2DList(child)));
                constructSequence(n + 1);
            }
        }

        /**
         * Converts order level's vertices to pixels and fills them in the Drawable foreground
         * colour, since neither this class nor Plane2D declares fgColor; orders 0 to depth - 1 are
         * shown before finished() turns true.
         */
        public void draw(BufferedImage img) {
            Graphics2D g = img.createGraphics();
            ArrayList<Point2D> list = sequence.get(level).getData().getPoints();
            Polygon poly = new Polygon();
            for (Point2D p : list) {
                poly.addPoint(scrX(p.getCoordinate(0)), scrY(p.getCoordinate(1)));
            }
            g.setColor(fgColor);
            g.fillPolygon(poly);
            level++;
            completed = level == depth;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Fills a quadratic Koch island, one order per frame, built like TriadicKoch but replacing
     * each edge with eight quarter-length segments, so the vertex count goes 4, 32, 256, ...
     */
    public class QuadraticKoch extends Plane2D implements Drawable {

        ArrayList<Sprite> sequence;
        Sprite square;
        boolean completed;
        int level;
        int depth;
        Transform2D rot90 = new Transform2D();
        Transform2D rotNeg90 = new Transform2D();
        double maxX = 10, minX = -10, maxY = 10, minY = -10;
        double domain = maxX - minX, range = maxY - minY;

        public QuadraticKoch(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            sequence = new ArrayList<Sprite>(depth);
            square = new Sprite();
            square.createData(4);     // a square
            Transform2D t = new Transform2D();
            t.setRotation(Math.PI / 4);
            Transform2D s = new Transform2D();
            s.setScale(maxX * 0.8);
            t = t.mul(s);
            square.transform(t);
            sequence.add(square);
            rot90.setRotation(Math.PI / 2);
            constructSequence(0);
            completed = false;
            level = 0;
        }

        private void constructSequence(int n) {
            if (n < depth) {
                Point2DList parent = sequence.get(n).getData();
                ArrayList<Point2D> plist = parent.getPoints();
                ArrayList<Point2D> child = new ArrayList<Point2D>(8 * plist.size());
                for (int i = 0; i < plist.size(); i++) {
                    Point2D a = plist.get(i);
                    Point2D to = plist.get((i + 1) % plist.size());
                    // Traced on an edge from (0, 0) to (4, 0): b is (1, 0), and c starts at the
                    // midpoint (2, 0) before being turned 90 degrees about b so it lies one
                    // quarter-edge off the line beside b.
                    Point2D b = new Point2D(a.x + (to.x - a.x) / 4, a.y + (to.y - a.y) / 4);
                    Point2D c = new Point2D(a.x + (to.x - a.x) / 2, a.y + (to.y - a.y) / 2);
                    Transform2D T1 = new Transform2D();
                    T1.setTranslation(new Point2D(-b.x, -b.y));
                    Transform2D T2 = new Transform2D();
                    T2.setTranslation(new Point2D(b.x, b.y));
                    Transform2D comp = T2.mul(rot90.mul(T1));
                    double t[][] = comp.getTransform2D().getElements();
                    c = new Point2D(t[0][0] * c.x + t[0][1] * c.y + t[0][2], t[1][0] * c.x + t[1][1] * c.y + t[1][2]);
                    // With c at (1, 1), adding quarter-length steps gives d = (2, 1), e = (2, 0),
                    // f = (2, -1), g = (3, -1) and h = (3, 0), a step that rises on one side of
                    // the edge and falls on the other before returning to the line.
                    Point2D d = new Point2D(c.x + b.x - a.x, c.y + b.y - a.y);
                    Point2D e = new Point2D(d.x + b.x - c.x, d.y + b.y - c.y);
                    Point2D f = new Point2D(e.x + e.x - d.x, e.y + e.y - d.y);
                    Point2D g = new Point2D(f.x + b.x - a.x, f.y + b.y - a.y);
                    Point2D h = new Point2D(a.x + 3 * (to.x - a.x) / 4, a.y + 3 * (to.y - a.y) / 4);
                    child.add(new Point2D(a));
                    child.add(new Point2D(b));
                    child.add(new Point2D(c));
                    child.add(new Point2D(d));
                    child.add(new Point2D(e));
                    child.add(new Point2D(f));
                    child.add(new Point2D(g));
                    child.add(new Point2D(h));
                }
                sequence.add(new Sprite(new Point2DList(child)));
                constructSequence(n + 1);
            }
        }

        public void draw(BufferedImage img) {
            Graphics2D g = img.createGraphics();
            ArrayList<Point2D> list = sequence.get(level).getData().getPoints();
            Polygon poly = new Polygon();
            for (Point2D p : list) {
                poly.addPoint(scrX(p.getCoordinate(0)), scrY(p.getCoordinate(1)));
            }
            // Fills in blue regardless of the Drawable constants.
            g.setColor(Color.blue);
            g.fillPolygon(poly);
            level++;
            completed = level == depth;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Builds a Koch snowflake of order depth at a small scale and fills it once, plus a grid of 77
     * translated copies in five cycling colours; the whole tiling is one frame, after which
     * finished() reports true.
     */
    public class SnowflakeTiling extends Plane2D implements Drawable {

        Color bgColor;
        ArrayList<Sprite> sequence;
        Sprite triangle;
        Sprite larger;
        boolean completed;
        int level;
        int depth;
        double scaleFactor;
        Transform2D rotNeg60 = new Transform2D();
        double maxX = 10, minX = -10, maxY = 10, minY = -10;
        double domain = maxX - minX, range = maxY - minY;

        public SnowflakeTiling(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            // This field hides the Drawable constant, giving a black background.
            bgColor = Color.black;
            sequence = new ArrayList<Sprite>(depth);
            triangle = new Sprite();
            triangle.createData(3);     // a regular triangle
            Transform2D rot90 = new Transform2D();
            Transform2D scale = new Transform2D();
            rot90.setRotation(Math.PI / 2);
            // A scale of 2 world units, a fifth of maxX.
            scaleFactor = maxX * 0.2;
            scale.setScale(scaleFactor);
            triangle.transform(rot90.mul(scale));
            sequence.add(triangle);
            rotNeg60.setRotation(-Math.PI / 3);
            constructSequence(0);
            completed = false;
            level = 0;
        }

        private void constructSequence(int n) {
            if (n < depth) {
                Point2DList parent = sequence.get(n).getData();
                ArrayList<Point2D> plist = parent.getPoints();
                ArrayList<Point2D> child = new ArrayList<Point2D>(4 * plist.size());
                for (int i = 0; i < plist.size(); i++) {
                    Point2D a = plist.get(i);
                    Point2D to = plist.get((i + 1) % plist.size());
                    Point2D b = new Point2D(a.x + (to.x - a.x) / 3, a.y + (to.y - a.y) / 3);
                    Point2D d = new Point2D(a.x + 2 * (to.x - a.x) / 3, a.y + 2 * (to.y - a.y) / 3);
                    Transform2D T1 = new Transform2D();
                    T1.setTranslation(new Point2D(-b.x, -b.y));
                    Transform2D T2 = new Transform2D();
                    T2.setTranslation(new Point2D(b.x, b.y));
                    Transform2D comp = T2.mul(rotNeg60.mul(T1));
                    double t[][] = comp.getTransform2D().getElements();
                    Point2D c = new Point2D(t[0][0] * d.x + t[0][1] * d.y + t[0][2], t[1][0] * d.x + t[1][1] * d.y + t[1][2]);
                    child.add(new Point2D(a));
                    child.add(new Point2D(b));
                    child.add(new Point2D(c));
                    child.add(new Point2D(d));
                }
                sequence.add(new Sprite(new Point2DList(child)));
                constructSequence(n + 1);
            }
        }

        public void draw(BufferedImage img) {
            Graphics2D g = img.createGraphics();
            // sequence holds orders 0 to depth, so index depth is the finest order built.
            Sprite parent = sequence.get(depth);
            Transform2D translate = new Transform2D();
            Transform2D scale = new Transform2D();
            Transform2D rot60 = new Transform2D();
            rot60.setRotation(Math.PI / 3);
            int index = 0;
            Color map[] = {Color.red, Color.magenta, Color.green, Color.yellow, Color.blue};
            ArrayList<Point2D> list = parent.getData().getPoints();
            g.setColor(map[0]);
            // The untranslated snowflake is filled first, in map[0].
            g.fillPolygon(listToPolygon(list));
            // 7 columns by 11 rows give 77 copies.
            for (int col = -3; col < 4; col++) {
                for (int row = -5; row < 6; row++) {
                    // Rows step by scaleFactor and odd rows shift sideways by scaleFactor * 1.732,
                    // about the square root of 3 times it, while columns step by twice that; with
                    // scaleFactor 2, row 1 shifts by 3.464 and columns are 6.928 apart. Java's
                    // remainder keeps the sign, so row -1 yields -1 and shifts the other way.
                    double offset = row % 2 * scaleFactor * 1.732;
                    translate.setTranslation(new Point2D(scaleFactor * col * 3.464 + offset, scaleFactor * row));
                    Sprite tile = new Sprite(parent.getData());
                    tile.transform(translate);
                    // index is raised before choosing a colour, so the first copy gets map[1] and
                    // the cycle continues from there.
                    index++;
                    g.setColor(map[index % map.length]);
                    list = tile.getData().getPoints();
                    g.fillPolygon(listToPolygon(list));
                }
            }
            completed = true;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {
            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Builds a quadratic Koch island of order depth the same way as QuadraticKoch, at a smaller
     * scale, and fills a 7 by 7 grid of translated copies in five cycling colours on black, all in
     * one frame.
     */
    public class IslandTiling extends Plane2D implements Drawable {

        ArrayList<Sprite> sequence;
        Sprite square;
        boolean completed;
        int level;
        int depth;
        Transform2D rot90 = new Transform2D();
        Transform2D rotNeg90 = new Transform2D();
        double maxX = 10, minX = -10, maxY = 10, minY = -10;
        double domain = maxX - minX, range = maxY - minY;

        public IslandTiling(Dimension appDimen, int depth) {

            super(appDimen);
            this.depth = depth;
            sequence = new ArrayList<Sprite>(depth);
            square = new Sprite();
            square.createData(4);     // a square
            Transform2D t = new Transform2D();
            t.setRotation(Math.PI / 4);
            Transform2D s = new Transform2D();
            // Scale of 3 world units, 0.3 of maxX.
            s.setScale(maxX * 0.3);
            t = t.mul(s);
            square.transform(t);
            sequence.add(square);
            rot90.setRotation(Math.PI / 2);
            constructSequence(0);
            completed = false;
            level = 0;
        }

        private void constructSequence(int n) {
            if (n < depth) {
                Point2DList parent = sequence.get(n).getData();
                ArrayList<Point2D> plist = parent.getPoints();
                ArrayList<Point2D> child = new ArrayList<Point2D>(8 * plist.size());
                for (int i = 0; i < plist.size(); i++) {
                    Point2D a = plist.get(i);
                    Point2D to = plist.get((i + 1) % plist.size());
                    Point2D b = new Point2D(a.x + (to.x - a.x) / 4, a.y + (to.y - a.y) / 4);
                    Point2D c = new Point2D(a.x + (to.x - a.x) / 2, a.y + (to.y - a.y) / 2);
                    Transform2D T1 = new Transform2D();
                    T1.setTranslation(new Point2D(-b.x, -b.y));
                    Transform2D T2 = new Transform2D();
                    T2.setTranslation(new Point2D(b.x, b.y));
                    Transform2D comp = T2.mul(rot90.mul(T1));
                    double t[][] = comp.getTransform2D().getElements();
                    c = new Point2D(t[0][0] * c.x + t[0][1] * c.y + t[0][2], t[1][0] * c.x + t[1][1] * c.y + t[1][2]);
                    Point2D d = new Point2D(c.x + b.x - a.x, c.y + b.y - a.y);
                    Point2D e = new Point2D(d.x + b.x - c.x, d.y + b.y - c.y);
                    Point2D f = new Point2D(e.x + e.x - d.x, e.y + e.y - d.y);
                    Point2D g = new Point2D(f.x + b.x - a.x, f.y + b.y - a.y);
                    Point2D h = new Point2D(a.x + 3 * (to.x - a.x) / 4, a.y + 3 * (to.y - a.y) / 4);
                    child.add(new Point2D(a));
                    child.add(new Point2D(b));
                    child.add(new Point2D(c));
                    child.add(new Point2D(d));
                    child.add(new Point2D(e));
                    child.add(new Point2D(f));
                    child.add(new Point2D(g));
                    child.add(new Point2D(h));
                }
                sequence.add(new Sprite(new Point2DList(child)));
                constructSequence(n + 1);
            }
        }

        public void draw(BufferedImage img) {
            Graphics2D g = img.createGraphics();
            Sprite sprite = sequence.get(depth);
            Transform2D translate = new Transform2D();
            Color map[] = {Color.magenta, Color.red, Color.green, Color.yellow, Color.blue};
            int index = 0;
            for (int col = -3; col < 4; col++) {
                for (int row = -3; row < 4; row++) {
                    // Copies sit 4.25 world units apart on both axes, which is 127.5 pixels at the
                    // 30 pixels per unit a 600-pixel width gives.
                    translate.setTranslation(new Point2D(col * 4.25, row * 4.25));
                    Sprite tile = new Sprite(sprite.getData());
                    tile.transform(translate);
                    // Post-increment, so the first copy is magenta.
                    g.setColor(map[index++ % map.length]);
                    ArrayList<Point2D> list = tile.getData().getPoints();
                    g.fillPolygon(listToPolygon(list));
                }
            }
            completed = true;
        }

        public Color getBackgroundColor() {
            return Color.black;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {
            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Plays the chaos game on three points the user clicks: from a running point it repeatedly
     * jumps halfway to a randomly chosen vertex and plots a pixel in that vertex's colour. Until
     * three clicks arrive draw does nothing; afterwards each frame plots ten times as many points
     * as the previous one, on a fresh image.
     */
    public class ChaosGame implements Drawable {

        Point[] vertices = new Point[3];
        int nPoints = 10;
        /**
         * nPoints reaches this exactly: 10, 100, 1000, 10000 and 100000 points are drawn over five
         * frames, and the multiplication after the fifth makes 1000000.
         */
        final int MAXPOINTS = 1000000;
        int width, height;
        Color fgColor, bgColor;
        /**
         * Counts recorded vertices, from 0 to 3.
         */
        int timesClicked;
        boolean completed;

        public ChaosGame(Dimension appDimen) {
            this.width = appDimen.width;
            this.height = appDimen.height;
            this.timesClicked = 0;
            bgColor = Color.black;
            setPreferredSize(new Dimension(width, height));
        }

        public void draw(BufferedImage drawTo) {

            // Until all three vertices exist the frame stays blank, yet finished() is still false,
            // so the thread keeps cycling and picks up the clicks.
            if (timesClicked == 3) {
                Graphics2D g = drawTo.createGraphics();
                Point current = new Point(0, 0);
                Random random = new Random();
                Color colors[] = {Color.red, Color.green, Color.blue};
                // Each halving step at most halves the distance between the running point and the
                // attractor, so 8 steps shrink the starting offset from (0, 0) by a factor of 256
                // before anything is plotted.
                for (int i = 0; i < 8; i++) {   // hit with a few points to get into the attractor vortex
                    int which = random.nextInt(3);
                    // Integer halving truncates towards zero, keeping coordinates on whole pixels.
                    current = new Point((current.x + vertices[which].x) / 2, (current.y + vertices[which].y) / 2);
                }
                for (int i = 0; i < nPoints; i++) { // now start drawing...
                    int which = random.nextInt(3);
                    current = new Point((current.x + vertices[which].x) / 2, (current.y + vertices[which].y) / 2);
                    g.setColor(colors[which]);
                    g.drawLine(current.x, current.y, current.x, current.y);
                }
                nPoints *= 10;
            }
        }

        public Color getBackgroundColor() {

            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {

            // Clicks after the third are ignored, so the vertices stay fixed for the run.
            if (timesClicked < 3) { // get 3 points
                vertices[timesClicked] = new Point(e.getX(), e.getY());
                timesClicked++;
            }
        }

        public boolean finished() {
            if (nPoints == MAXPOINTS) {
                return true;
            }
            return false;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Draws a static title screen of three centred lines on black; finished() always returns true,
     * so an animation thread would stop before drawing it, and actionPerformed draws it directly
     * instead.
     */
    public class About extends Plane2D implements Drawable {

        /**
         * These fields hide the Drawable constants, giving white text on black.
         */
        private Color bgColor = Color.black;
        private Color fgColor = Color.white;
        boolean completed;

        public About(Dimension appDimen) {
            super(appDimen);
        }

        public void draw(BufferedImage img) {

            Graphics2D g = img.createGraphics();
            // draw itself never clears, so this background has no effect here; the black comes
            // from createNewImage's clearRect using getBackgroundColor().
            g.setBackground(getBackgroundColor());
            g.setColor(fgColor);
            String str = "2010-2011 ICS4U ACES";
            g.setFont(new Font("Arial", Font.BOLD, 24));
            FontMetrics fm = g.getFontMetrics();
            Rectangle2D area = fm.getStringBounds(str, g);
            // Each line is centred by subtracting its measured width from the drawing width and
            // halving, with baselines at a third of the height and then 64 and 120 pixels lower.
            g.drawString(str, (int) (width - area.getWidth()) / 2, height / 3);
            str = "Fractal Framework";
            g.setFont(new Font("Arial", Font.BOLD, 36));
            fm = g.getFontMetrics();
            area = fm.getStringBounds(str, g);
            g.drawString(str, (int) (width - area.getWidth()) / 2, height / 3 + 64);
            str = "Animated Renderings of Various Plane-Filling Algorithms";
            g.setFont(new Font("Arial", Font.BOLD, 16));
            fm = g.getFontMetrics();
            area = fm.getStringBounds(str, g);
            g.drawString(str, (int) (width - area.getWidth()) / 2, height / 3 + 120);
        }

        public Color getBackgroundColor() {

            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return true;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Maps world coordinates in the square from -10 to 10 on both axes onto the pixel grid,
     * flipping y so that larger world y appears higher on screen. Subclasses work in world points
     * and reach pixels through scrX, scrY and listToPolygon.
     */
    public class Plane2D {

        int width, height;
        double maxX = 10, minX = -10, maxY = 10, minY = -10; // hard-coded for convenience
        /**
         * Because domain equals range, a 600 by 600 grid gives 30 pixels per world unit on both
         * axes.
         */
        double domain = maxX - minX, range = maxY - minY; // note: domain = range

        public int scrX(double x) {

            // With a width of 600, x = -10 maps to 0, x = 0 to 300 and x = 10 to 600; the cast
            // truncates towards zero.
            return (int) ((x - minX) * width / domain);
        }

        public int scrY(double y) {

            // With a height of 600, y = 10 maps to row 0 at the top and y = -10 to row 600, so the
            // world y axis points up.
            return (int) ((maxY - y) * height / range);
        }

        // Constructor
        public Plane2D(Dimension appDimen) {

            this.width = appDimen.width;
            this.height = appDimen.height;
        }

        /**
         * Converts each world point to pixels in order, keeping the outline's vertex order.
         */
        protected Polygon listToPolygon(ArrayList<Point2D> list) {
            Polygon polygon = new Polygon();
            for (Point2D p : list) {
                polygon.addPoint(scrX(p.getCoordinate(0)), scrY(p.getCoordinate(1)));
            }
            return polygon;
        }
    }

    /**
     * Draws an L-system: the constructor rewrites the axiom n times with the productions, and draw
     * interprets the result as turtle moves, redrawing from the start each frame but allowing one
     * more F segment than before, so the figure grows by a segment per frame.
     */
    public class LSystem extends Plane2D implements Drawable {

        public String name;         // of the fractal
        public String axiom;
        /**
         * The key at index k selects productions[k], so productions needs at least as many entries
         * as keys has characters.
         */
        public String keys;
        public String definition;
        public String[] productions;    // list of them
        Turtle turtle;
        public double heading;      // in degrees
        public double xPos;
        public double yPos;
        public double distance;     // forward move
        public double delta;        // turn angle
        public int factor; // scales the total number of line-draws
        public int n;              // order of the recursive definition
        private boolean completed;
        private Color bgColor;
        private Color fgColor;
        int thickness;
        /**
         * A frame with limit k draws k + 1 F segments; limit then rises by one.
         */
        int limit = 0;
        /**
         * Frame cap: the frame after which limit equals this value ends the animation.
         */
        int numSides;

        /**
         * Constructor
         * @param name would be something like: "Koch's Triadic Island"
         * @param axiom the seed string to generate the fractal
         * @param keys  the turtle commands eg "AB"
         * @param productions (rules) one for each key, in the same order
         */
        public LSystem(Dimension appDimen, String name, String axiom, String keys, String[] productions,
                double heading, double distance, double delta, int thickness, int factor, int numSides,
                int n, double xPos, double yPos) {
            super(appDimen);
            this.name = name;
            this.axiom = axiom;
            this.keys = keys;
            this.productions = productions;
            this.heading = heading;
            this.factor = factor;
            this.n = n;
            this.thickness = thickness;
            // The cap is numSides^n * factor, cast from the double Math.pow returns; for the
            // triadic snowflake 4^2 * 3 = 48.
            this.numSides = (int) (Math.pow(numSides, n) * factor);
            this.xPos = xPos;
            this.yPos = yPos;
            this.distance = distance;
            this.delta = delta;
            definition = generate(n);
            this.bgColor = Color.black;
            // Picks one of the three palette colours with the Random shared through Drawable, so a
            // figure's colour can differ between runs.
            this.fgColor = palette[random.nextInt(palette.length)];
            completed = false;
        }

        /**
         * Recursive method to generate the fractal definition <i>f_n</i>
         * @param n the order of termination
         * @return String the definition
         */
        public String generate(int n) {

            // Builds f_0 = axiom and rewrites it n times, so the length grows geometrically with
            // n; Quadratic Island at n = 2 already holds 256 F.
            if (n == 0) {
                return axiom;
            }
            return replaceEmAll(generate(n - 1));
        }

        /**
         * Use the production(s) to make a substitution returning
         * <i>f<sub>i</sub></i> which becomes <i>f<sub>i+1</sub></i> by virtue
         * of repetitive calling.
         * @param str the seed
         * @return the substituted string
         */
        public String replaceEmAll(String str) {

            // Characters found in keys are replaced by their production and others are copied
            // unchanged: with keys "XY" the Hilbert axiom X becomes -YF+XFX+FY-, since X sits at
            // index 0.
            String ret = "";
            for (int i = 0; i < str.length(); i++) {
                int position = keys.indexOf(str.charAt(i)); // find the key in the string
                ret += position >= 0 ? productions[position] : str.charAt(i);
            }
            return ret;
        }

        public Color getBackgroundColor() {
            return bgColor;
        }

        /**
         * This is the method we use to draw in the background.
         * @param drawTo the parent's BufferedImage
         */
        public void draw(BufferedImage drawTo) {

            Graphics2D g = drawTo.createGraphics();
            // The turtle is recreated at the start position each frame, so every frame redraws the
            // figure from its first segment.
            String current = this.getDefinition();
            this.turtle = new Turtle(xPos, yPos, heading, fgColor);
            double cur_x = turtle.getXPos();
            double cur_y = turtle.getYPos();
            Stack<Turtle> stack = new Stack<Turtle>();
            g.setColor(fgColor);
            g.setStroke(new BasicStroke(thickness));
            int i = 0;
            // Stops after limit + 1 segments or at the end of the definition; characters other
            // than the six handled below are skipped.
            for (int sides = 0; sides <= limit && i < current.length(); i++) {
                switch (current.charAt(i)) {
                    case '+':
                        turtle.setHeading(turtle.getHeading() + delta);
                        break;
                    case '-':
                        turtle.setHeading(turtle.getHeading() - delta);
                        break;
                    case 'F':
                        cur_x = turtle.getXPos();
                        cur_y = turtle.getYPos();
                        // Heading is in degrees with 0 along +x and 90 along +y, which scrY shows
                        // as up; a distance of 1.5 world units is 45 pixels on a 600-pixel grid.
                        turtle.setXPos(cur_x + distance * Math.cos(Math.toRadians(turtle.getHeading())));
                        turtle.setYPos(cur_y + distance * Math.sin(Math.toRadians(turtle.getHeading())));
                        g.drawLine(scrX(cur_x), scrY(cur_y), scrX(turtle.getXPos()), scrY(turtle.getYPos()));
                        sides++;
                        break;
                    case '[': // save a clone of the current turtle
                        // A new Turtle is pushed rather than turtle itself, so later moves do not
                        // alter the saved state.
                        stack.push(new Turtle(turtle.getXPos(), turtle.getYPos(), turtle.getHeading(), fgColor));
                        break;
                    case ']': // restore the most recent turtle
                        // Brackets must balance: a ']' without a matching '[' pops an empty Stack,
                        // which throws EmptyStackException.
                        turtle = stack.pop();
                        break;
                    case 'f': // move without drawing
                        cur_x = turtle.getXPos();
                        cur_y = turtle.getYPos();
                        turtle.setXPos(cur_x + distance * Math.cos(Math.toRadians(turtle.getHeading())));
                        turtle.setYPos(cur_y + distance * Math.sin(Math.toRadians(turtle.getHeading())));
                        break;
                }
            }
            limit++;
            // The run ends when limit hits the cap or when the loop consumed the whole string, so
            // a cap of 0 leaves only the string's end to stop it.
            completed = limit == numSides || i == current.length();
        }

        public String getName() {

            return name;
        }

        public String getDefinition() {

            return definition;
        }

        public double getDelta() {

            return delta;
        }

        public double getDistance() {

            return distance;
        }

        public void setMouseEvent(MouseEvent e) {
        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
        }
    }

    /**
     * Holds the turtle's world position, heading in degrees and a colour; LSystem.draw moves it
     * and copies it for each '['.
     */
    public class Turtle {

        public double heading;
        public double xPos;
        public double yPos;
        public Color color;

        public Turtle(double xPos, double yPos, double heading, Color color) {
            this.xPos = xPos;
            this.yPos = yPos;
            this.heading = heading;
            this.color = color;
        }

        public double getXPos() {

            return xPos;
        }

        public double getYPos() {

            return yPos;
        }

        public void setXPos(double x) {

            xPos = x;
        }

        public void setYPos(double y) {

            yPos = y;
        }

        public double getHeading() {

            return heading;
        }

        public void setHeading(double h) {

            heading = h;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public String toString() {
            String str = "Turtle: ";
            str += "Heading:" + heading;
            return str;
        }
    }

    /**
     * Renders an iterated function system by random iteration: each point comes from the previous
     * one through an affine map chosen by its probability, and is plotted after scaling and
     * offsetting. Each frame starts again from the origin and plots 10000 more points than the one
     * before, until the count passes the budget.
     */
    public class IFS extends Plane2D implements Drawable {

        String name;
        double[][] w;   // weights in affine transforms
        double[] p,   // probabilities
                cumulativeProbs;
        private boolean completed;
        Color fgColor;
        Color bgColor;
        
        /**
         * Points in the current frame: 1000 in the first, then 11000, 21000, ...
         */
        int multiples = 1000;   // points plotted in the current frame
        int iterations;
        /**
         * Scale from the maps' coordinates to world units; the constructor overwrites this
         * default.
         */
        double distance = 5.0;   // for a fixed scale
        double xOffset,yOffset;
        
        Random random;

        public IFS(String name, Code code, int iterations, double distance, double xOffset, double yOffset) {

            super(appDimen);
            this.name = name;
            this.iterations = iterations;
            this.distance = distance;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.w = code.getw();
            this.p = code.getp();
            // Running sums of p, e.g. Fern #1 gives 0.1, 0.18, 0.26 and 1.0.
            cumulativeProbs = new double[p.length]; // used to select the 
            // transform during iteration
            cumulativeProbs[0] = p[0];
            for (int i = 1; i < cumulativeProbs.length; i++) {
                cumulativeProbs[i] = cumulativeProbs[i - 1] + p[i];
            }
            bgColor = Color.black;
            fgColor = Color.green;
        }

        public void draw(BufferedImage drawTo) {

            Graphics2D g = drawTo.createGraphics();
            g.setColor(fgColor);
            random = new Random();
            double x = 0.0, y = 0.0;
            for (int n = 0; n < multiples; n++) {   // plot this frame's points
                double r = random.nextDouble();
                int i = 0;
                // Picks the first map whose running sum reaches r: r = 0.15 exceeds 0.1 but not
                // 0.18, giving map 1. The probabilities must add up to cover every value
                // nextDouble returns, or i runs past the last row.
                while (r > cumulativeProbs[i]) {    // pick the transform by its cumulative probability
                    ++i;
                }
                // temp holds the new x aside so y is computed from the old x.
                double temp = w[i][0] * x + w[i][1] * y + w[i][4];
                y = w[i][2] * x + w[i][3] * y + w[i][5];
                x = temp;
                // For Fern #1, a map point (0, 5) scaled by 1.9 and offset by -9.5 in y lands at
                // world (0, 0), pixel (300, 300); a line from a point to itself plots one pixel.
                g.drawLine(scrX(distance*x + xOffset), scrY(distance*y + yOffset),
                                        scrX(distance*x + xOffset), scrY(distance*y + yOffset));
            }
            multiples += 10000;
            // With a budget of 100000 the tenth frame, of 91000 points, raises multiples to 101000
            // and ends the run.
            completed = multiples > iterations;
        }

        public Color getBackgroundColor() {

            return bgColor;
        }

        public void setMouseEvent(MouseEvent e) {

        }

        public boolean finished() {

            return completed;
        }

        public void setCompleted() {
            completed = true;
        }
    }

    /**
     * Pairs an IFS's affine map rows with their selection probabilities, which IFS reads through
     * getw and getp.
     */
    public class Code {

        double[][] w;
        double[] p;

        public Code(double[][] w, double[] p) {
            this.w = w;
            this.p = p;
        }

        public double[][] getw() {
            return w;
        }

        public double[] getp() {
            return p;
        }
    }

    /**
     * Panel that shows an off-screen image and runs the animation loop: run regenerates the image
     * through current.draw, repaints, and sleeps for sleep milliseconds between frames.
     */
    public class Content extends javax.swing.JPanel implements Runnable {

        private BufferedImage img;
        /**
         * Graphics of the current image, used to clear it to the drawable's background before each
         * draw.
         */
        private Graphics2D drawImg;   // this is the graphics context
        /**
         * Drawable shown next; actionPerformed replaces it on the event thread while run reads it
         * on the animation thread.
         */
        private Drawable current;
        int sleep = 500;        // default thread sleep interval
        int defaultSleep = sleep;
        /**
         * The active animation thread; run keeps looping only while this field still refers to
         * itself, so replacing or clearing it stops the old loop at its next check.
         */
        public Thread thread;
        boolean nothingElse;

        public Content() {

            // Starts with the About screen so start() has something to draw before any menu
            // choice.
            current = new About(appDimen);
            // The first image uses the fixed 600 by 600 size; later ones use the panel's actual
            // size.
            img = new BufferedImage(appDimen.width, appDimen.height,
                    BufferedImage.TYPE_INT_RGB);
            drawImg = img.createGraphics();
            setPreferredSize(appDimen);
            MouseListener mouseListener = new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    // The click goes to the drawable first, so ChaosGame records its vertex before
                    // any redraw.
                    current.setMouseEvent(e);
                    // thread is null only before the first startThread or after stopThread; once a
                    // thread object is set, finished or not, a click only repaints and leaves the
                    // new image to the animation loop.
                    if (thread == null) {   // else the animation thread draws it
                        createNewImage();
                    }
                    repaint();
                }
            };
            this.addMouseListener(mouseListener);
            this.setVisible(true);
            this.requestFocus();
        }

        /**
         *  Start the animation thread.
         */
        public void startThread(int sleep) {
            // just in case one is
            // already running
            thread = null;
            this.sleep = sleep;
            // A new Thread object is made each time; the previous thread sees the field change and
            // leaves its loop after its current frame and sleep.
            thread = new Thread(this);
            thread.start();
        }

        /**
         *  Stop the animation thread.
         */
        public void stopThread() {
            // Clearing the field ends the loop at its next check; the thread is not interrupted,
            // so it may finish one sleep first.
            thread = null;
        }

        /**
         * Replaces the image each frame, clears it to the drawable's background and lets the
         * drawable paint the whole frame; progress lives in the drawable's own counters, not in
         * the image.
         */
        public void createNewImage() {
            try {
                // BufferedImage rejects a zero width or height with IllegalArgumentException, as
                // happens before the panel is laid out; the catch below then skips that frame and
                // keeps the previous image.
                img = new BufferedImage(getWidth(), getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                drawImg = img.createGraphics();
                drawImg.setBackground(current.getBackgroundColor());
                drawImg.clearRect(0, 0, getWidth(), getHeight());
                current.draw(img);
            } catch (IllegalArgumentException ex) {
            }
        }

        public BufferedImage getImage() {

            return img;
        }

        public void paintComponent(Graphics g) {
            // Lets the panel paint its own background before the image is drawn over it.
            super.paintComponent(g);            // This is necessary!
            Graphics2D g2D = (Graphics2D) g;
            g2D.drawImage(getImage(), 0, 0, this);
        }

        public void setSleep(int s) {

            sleep = s;
        }

        public void run() {

            Thread thisThread = Thread.currentThread();
            // Both conditions are checked before every frame, so an already finished drawable gets
            // no frame from this thread.
            while (thread == thisThread && !current.finished()) {
                createNewImage();
                repaint();
                try {
                    // Interruption is ignored; only the field check or finished() ends the loop.
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Contract for everything Content can animate: draw paints one complete frame into a freshly
     * cleared image and advances the drawable's progress, while finished() tells the loop when to
     * stop. The fields are implicitly public static final constants; classes declaring their own
     * fgColor or bgColor hide them, and random is one Random shared by all implementers.
     */
    public interface Drawable {

        public Color fgColor = Color.red;
        public Color bgColor = Color.white;
        public Color[] palette = {Color.red, Color.green, Color.blue};
        public Random random = new Random();

        void draw(BufferedImage img);

        public Color getBackgroundColor();

        /**
         * Receives each click on the panel before the panel repaints.
         */
        void setMouseEvent(MouseEvent ev);

        /**
         * Polled by Content.run before every frame, including the first.
         */
        boolean finished();

        void setCompleted();
    }
}
