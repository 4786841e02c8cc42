/*
 * Draws four recursive figures (Koch curve, binary trees, Sierpinski gasket, and a combined scene)
 * in a Swing applet that can also run in its own window. Radio buttons choose the figure through
 * kind, Next raises the depth n, and Reset returns to depth zero. Each paint waits for any drawing
 * thread to stop, then starts a new thread whose run method draws the chosen figure and counts
 * segments in m. The flag resetF is shared by both threads: set to 1, it makes every recursive
 * call return, and it also marks a finished drawing so that Next is accepted.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class Fractal extends JApplet implements Runnable {
	static String version = "[Ver 1.1]";
	static int appletMode = 1;
	Thread th;
	/**
	 * kind selects the figure (1 Koch, 2 trees, 3 gasket, 4 combined scene); n is the recursion
	 * depth; m counts the segments drawn by the current thread.
	 */
	int kind = 1, n = 0, m0=0, m, resetF = 0;
	/**
	 * w and h are copied from the center panel on each paint; dx is the side margin of the Koch
	 * baseline.
	 */
	int w, h, dx = 10;
	/**
	 * ang turns a Koch middle third by -60 degrees to find its apex; ang1 (45 degrees) and ang2
	 * (-30 degrees) turn tree branches; r1 and r2 scale the two branches to 0.7 and 0.6 of their
	 * parent.
	 */
	double ang = -Math.PI / 3, cos60 = Math.cos(ang), sin60 = Math.sin(ang), ang1 = Math.PI / 4, ang2 = -Math.PI / 6, cos1 = Math.cos(ang1), sin1 = Math.sin(ang1), cos2 = Math.cos(ang2), sin2 = Math.sin(ang2), r1 = 0.7, r2 = 0.6;
	/**
	 * Indexed by depth modulo its seven entries, so depth 8 reuses BLUE.
	 */
	Color[] c = { Color.RED, Color.BLUE, Color.MAGENTA, Color.GREEN, Color.BLACK, Color.PINK, Color.GRAY };

	JPanel topPanel = new JPanel(), centerPanel = new JPanel(), bottomPanel = new JPanel();
	JRadioButton rbKoch = new JRadioButton("コッホ曲線", true), rbBinaryTree = new JRadioButton("２進木"),
		rbSierpinski = new JRadioButton("ｼｪﾙﾋﾟﾝｽｷｰのｶﾞｽｹｯﾄ"), rbCloudTreePyramid = new JRadioButton("雲と木とピラミッド");
	JButton nextButton = new JButton("Next"), resetButton = new JButton("Reset");
	JLabel label = new JLabel("N：M");
	JTextField field = new JTextField("" + n, 10);
	JCheckBox overlayCheck = new JCheckBox("重ね描き");
	/**
	 * Combo index 0 to 3 maps in run to one, two, three or five trees.
	 */
	Object[] items = {"１本","２本","３本","５本"};
	JComboBox treeCountCombo = new JComboBox(items);
	// appletMode 0:アプリケーションで実行 1:アプレットで実行

	public static void main(String[] args) {
		appletMode = 0;
		JFrame frame = new JFrame("Fractal：フラクタル図形 " + version);
		// The String constructor runs init itself, since no applet host calls it here.
		frame.getContentPane().add(new Fractal("Win"));
        frame.setSize(800,400);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Used when running as an applet; the host then calls init.
	 */
	public Fractal(){}
	public Fractal(String app) {
        init();
	}

	public void init() {
        
    	Container c = getContentPane();
        c.setLayout(new BorderLayout());
        
        // One cell per figure; the ButtonGroup below keeps only one selected.
        topPanel.setLayout(new GridLayout(1, 4));
        topPanel.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        ButtonGroup pbg = new ButtonGroup();
        pbg.add(rbKoch);
        topPanel.add(rbKoch);
        pbg.add(rbBinaryTree);
        topPanel.add(rbBinaryTree);
        pbg.add(rbSierpinski);
        topPanel.add(rbSierpinski);
        pbg.add(rbCloudTreePyramid);
        topPanel.add(rbCloudTreePyramid);
        c.add(topPanel, BorderLayout.NORTH);
        c.add(centerPanel);
        bottomPanel.setLayout(new FlowLayout());
        bottomPanel.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        bottomPanel.add(nextButton);
        bottomPanel.add(label);
        bottomPanel.add(field);
        bottomPanel.add(resetButton);
        bottomPanel.add(overlayCheck);
        bottomPanel.add(treeCountCombo);
        c.add(bottomPanel, BorderLayout.SOUTH);
        
        // イベントリスナーの生成
        ActionListener listener = new ActionListener() {
            // Shared by both buttons and all four radio buttons; any other source is a radio
            // button and is handled by the final branch.
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == nextButton) {
                    // Next is accepted only once run has set resetF to 1 after finishing. repaint
                    // merely schedules painting, so n++ after it still applies to the new drawing:
                    // from n=2 the next figure uses depth 3.
                    if (resetF == 1) {
		            	m=0;
		            	resetF=0;
                    	repaint();
		            	n++;
		            }
		        } else if (e.getSource() == resetButton) {
		            reset();
                } else{
             		// A figure change restarts at depth zero before kind and the checkbox label
             		// are switched.
             		reset();
             		if (rbKoch.isSelected()) {
             			kind = 1;
              			overlayCheck.setText("重ね描き");
               			treeCountCombo.setVisible(false);
             		}
             		if (rbBinaryTree.isSelected()) {
             			kind = 2;
              			overlayCheck.setText("多色描き");
               			treeCountCombo.setVisible(true);
            		}
            		if (rbSierpinski.isSelected()) {
             			kind = 3;
              			overlayCheck.setText("多色描き");
               			treeCountCombo.setVisible(false);
              		}
              	   if (rbCloudTreePyramid.isSelected()) {
             			kind = 4;
              			overlayCheck.setText("多色描き");
               			treeCountCombo.setVisible(false);
              		}
            		repaint();	
               	}
            }
        };
        // イベントリスナーの登録
        rbKoch.addActionListener(listener);
        rbBinaryTree.addActionListener(listener);
    	rbSierpinski.addActionListener(listener);
    	rbCloudTreePyramid.addActionListener(listener);
        nextButton.addActionListener(listener);
        resetButton.addActionListener(listener);
        // ItemListenerの生成
        ItemListener itemListener = new ItemListener(){
            public void itemStateChanged(ItemEvent ie){
                if(ie.getSource() == treeCountCombo){
                	reset();
                }
            }
        };
        // JComboBoxにItemListenerを登録
        treeCountCombo.addItemListener(itemListener);
        // Koch is selected first, so the tree count starts at one tree and hidden.
        treeCountCombo.setSelectedIndex(0);
        treeCountCombo.setVisible(false);      
        repaint();
     }
	
     public void reset(){          // Thread停止待ち
 		// Clearing th lets the next paint start without joining; resetF=1 makes the running
 		// recursion return at its next check, and the 100 ms sleep gives it time to unwind.
 		th = null;
 		resetF = 1;
            try {
                Thread.sleep(100);
            } catch(InterruptedException e){}
            m0=0; m=0;
            n=0;   // 各種再設定
            // Cleared again so the drawing started by repaint is not stopped at once.
            resetF = 0;
            repaint();
	 }

       
    public void paint(Graphics g) {
        super.paint(g);
        // Read on every paint, so a resized window redraws at the new size.
        w = centerPanel.getWidth();
        h = centerPanel.getHeight();
        // resetF=1 makes the old thread's recursion return, and join waits so it ends before a new
        // thread starts.
        if (th != null) {          // 描画中のThreadを停止して待つ
            resetF = 1;
            try {
                th.join();
            } catch(InterruptedException e){}
        }
        m=0;
        resetF = 0;                // 消された図形を描き直す
    	th = new Thread(this);
        th.start();
    }

	public void run() {
        // Draws outside paint, on the applet's own Graphics, while the thread runs.
        Graphics g = getGraphics();
        switch (kind) {
        case 1:
            // Baseline at 90% of the height from dx to w-dx; with w=800 it runs from x=10 to
            // x=790.
            drawKoch(g, n, dx, h * 9 / 10, w - dx, h * 9 / 10);
            break;
        case 2:
            // Each tree starts as a vertical trunk rising from 90% of the height; later trees sit
            // at w/4, 3w/4, 3w/40 and 37w/40 with trunks h/5 to h/8.
            drawBinaryTree(g, 0, w / 2, h * 9 / 10, w / 2, h * 9 / 10 - h / 4, h / 4);
            if (treeCountCombo.getSelectedIndex()>0) {drawBinaryTree(g, 0, w / 4, h * 9 / 10, w / 4, h * 9 / 10 - h / 5, h / 5);}
            if (treeCountCombo.getSelectedIndex()>1) {drawBinaryTree(g, 0, w * 3 / 4, h * 9 / 10, w * 3 / 4, h * 9 / 10 - h / 6, h / 6);}
            if (treeCountCombo.getSelectedIndex()>2) {drawBinaryTree(g, 0, w * 3 / 40, h * 9 / 10, w * 3 / 40, h * 9 / 10 - h / 7, h / 7);
                                                      drawBinaryTree(g, 0, w * 37 / 40, h * 9 / 10, w * 37 / 40, h * 9 / 10 - h / 8, h / 8);}
            break;
        case 3:
        	// Half the side, chosen so the height is about 0.8h: h=400 gives 320/1.732, truncated
        	// to 184, side 368 and height about 319, centered on w/2 with its base at 0.9h.
        	int h1 = (int)(h*4/5/Math.sqrt(3));
            drawSierpinski(g, 0, w / 2-h1, h * 9 / 10, h1*2);
            break;
        case 4:
            // Combined scene: a grey Koch curve across the left half at mid height, one tree at
            // w/3 rising from the bottom edge, and a gasket about 0.6h high centered on 2w/3.
            drawKoch(g, n, dx, h * 1 / 2, w * 1/2, h * 1 / 2);
            drawBinaryTree(g, 0, w / 3, h * 10 / 10, w / 3, h * 10 / 10 - h / 6, h /6);

        	int h2 = (int)(h*3/5/Math.sqrt(3));
            drawSierpinski(g, 0, w * 2/3-h2, h * 9 / 10, h2*2);
            break;
         }
        m0=m;
        // Shows depth and segment count, e.g. 2：16 for a Koch curve at depth 2.
        field.setText("" + n + "：" + m);
        resetF = 1;       		// Stop without Reset
	}

	/**
	 * n here is the remaining depth and shadows the field; each call splits its segment into four
	 * and recurses with n-1, so depth n yields 4^n leaf segments counted in m.
	 */
	public void drawKoch(Graphics g, int n, int x1, int y1, int x2, int y2) {
		if (n < 0)
			return;
        if (resetF == 1)
           	return;
        try {
           Thread.sleep(0, 1);
        } catch(InterruptedException e){}
        
        if (kind==1) {
            // Colour by remaining depth, so leaf segments (n=0) are RED; in the combined scene the
            // curve is grey.
            g.setColor(c[n % c.length]);
       	} else {
            g.setColor(Color.GRAY);
        }
        // With overlay on, every level's segment is drawn so all generations show at once;
        // otherwise only leaves are drawn. In both cases m counts leaves only.
        if (overlayCheck.isSelected()&&kind==1) {
            g.drawLine(x1, y1, x2, y2);
            if (n==0) m++;
        } else {
            if (n==0) {
            	g.drawLine(x1, y1, x2, y2);
            	m++;
            }
        }

        // For (10,360)-(790,360): x3=270, x4=530, and rotating the middle third (260,0) by -60
        // degrees gives x5=400, y5=134, above the line since screen y grows downward.
        int x3 = x1 + (x2 - x1) / 3, y3 = y1 + (y2 - y1) / 3;
        int x4 = x1 + (x2 - x1) * 2 / 3, y4 = y1 + (y2 - y1) * 2 / 3;
        int x5 = (int) (x3 + (x4 - x3) * cos60 - (y4 - y3) * sin60);
        int y5 = (int) (y3 + (x4 - x3) * sin60 + (y4 - y3) * cos60);
        drawKoch(g, n - 1, x1, y1, x3, y3);
        drawKoch(g, n - 1, x3, y3, x5, y5);
        drawKoch(g, n - 1, x5, y5, x4, y4);
        drawKoch(g, n - 1, x4, y4, x2, y2);
    }

    public void drawBinaryTree(Graphics g, int n, int x1, int y1, int x2, int y2, int h) {
        // n is this call's depth, counting up from 0 to the field n; a field depth of 0 draws only
        // the trunk. Field depth N gives 2^(N+1)-1 segments per tree, e.g. 7 for N=2.
        if (n >= this.n && this.n > 0)
            return;
        if (resetF == 1)
            return;
        try {
        	Thread.sleep(0, 1);                            // 描画ごとの極短時間の待機
        } catch(InterruptedException e){}

        // Overlay colours by depth; otherwise everything is RED.
        if (overlayCheck.isSelected()) {
            g.setColor(c[n % c.length]);
        } else {
            g.setColor(c[0]);
        }
        if (n==0) {
       		g.drawLine(x1, y1, x2, y2);
      		m++;
       		if (this.n == 0) return;
        }
       		
        // Both tips start from the parent's end: the parent vector is rotated by ang1 and scaled
        // by r1, or rotated by ang2 and scaled by r2.
        int x3 = (int) (x2 + ((x2 - x1) * cos1 - (y2 - y1) * sin1) * r1);
        int y3 = (int) (y2 + ((x2 - x1) * sin1 + (y2 - y1) * cos1) * r1);
        int x4 = (int) (x2 + ((x2 - x1) * cos2 - (y2 - y1) * sin2) * r2);
        int y4 = (int) (y2 + ((x2 - x1) * sin2 + (y2 - y1) * cos2) * r2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x2, y2, x4, y4);
   		m+=2;
        drawBinaryTree(g, n + 1, x2, y2, x3, y3, (int) (h * r1));
        drawBinaryTree(g, n + 1, x2, y2, x4, y4, (int) (h * r2));
    }

    /**
     * n counts up from 0 to the field n; (x,y) is the bottom-left corner and h0 the side. Depth 0
     * draws the outline and repeats the same triangle at depth 1, where each call draws the
     * inverted middle triangle and recurses into three half-size corners. Field depth 2 gives
     * 3+3+9=15 segments.
     */
    public void drawSierpinski(Graphics g, int n, int x, int y, int h0) {
        if (n > this.n)
            return;
        if (resetF == 1)
            return;
        try {
        	Thread.sleep(0, 1);                            // 描画ごとの極短時間の待機
        } catch(InterruptedException e){}
        if (overlayCheck.isSelected()) {
            g.setColor(c[n % c.length]);
        } else {
            g.setColor(c[0]);
        }
        
        // x2,y2 is the bottom-right corner, x3,y3 the apex, x4 the bottom midpoint, and x5,x6 the
        // midpoints of the right and left sides, rounded to pixels.
        int x2 = x+h0, y2 = y, x3 = x+ (int)Math.round(h0/2.0), y3 = (int)Math.round(y-h0*Math.sqrt(3)/2);
        int x4 = x3, y4 = y, x5 = (int)Math.round((x3+x2)/2.0), y5 = (int)Math.round((y3+y2)/2.0), x6 = (int)Math.round((x3+x)/2.0), y6 = (int)Math.round((y3+y)/2.0);
        if (n==0) {
      		g.drawLine(x, y, x2, y2);
       		g.drawLine(x2, y2, x3, y3);
       		g.drawLine(x, y, x3, y3);
      		m+=3;
            drawSierpinski(g, n + 1, x, y, h0);
       	}else{
       		g.drawLine(x4, y4, x5, y5);
       		g.drawLine(x5, y5, x6, y6);
       		g.drawLine(x6, y6, x4, y4);
      		m+=3;
            // Corners: bottom-left at (x,y), bottom-right from the bottom midpoint, top from the
            // left-side midpoint.
            drawSierpinski(g, n + 1, x, y, h0 / 2);
            drawSierpinski(g, n + 1, x4, y4, h0 / 2);
            drawSierpinski(g, n + 1, x6, y6, h0 / 2);
        }
    }
}
