/*
 * Draws a counter screen on a MIDP canvas and turns key presses and screen taps into calls on the
 * shared CounterModel, repainting after each change. paint lays out the counter's name, the touch
 * labels and dividers, then hands the current value to paintNumber, which sizes and centres it and
 * draws each character as seven-segment strokes through paintDigit. paint also records the canvas
 * width and the divider height that pointerPressed later reads to turn a tap into an action, so
 * taps do nothing until the first paint has run.
 */
package com.dorvabex.multicounter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CounterCanvas extends Canvas implements CommandListener {
    
    /**
     * Registers itself as its own command listener, prepares the large bold font for the touch
     * labels and the default font for the rest, and fetches the shared model, whose first creation
     * loads the saved counters.
     */
    public CounterCanvas() {
		try {
			setCommandListener(this);
		} 
		catch (Exception e) {
		    e.printStackTrace();
		}
		largefont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		defaultfont = Font.getDefaultFont();
		cm = CounterModel.getInstance();
    }
    
    public void commandAction(Command c, Displayable d) {
    	
    }
    
  
    /**
     * Draws one seven-segment digit with its top-left at (x, y). digit 0..9 indexes the mask table;
     * a negative digit draws a minus sign, the middle segment alone. sz is segment length, d stroke
     * thickness; the digit is about 2*sz + 1.5*d tall.
     */
    public void paintDigit(Graphics g, int x, int y, int digit, int sz, int d) {
	    // seven-segment bit masks for the digits 0..9
	    int[] digits = {
	    	0x77, // 0
			0x24, // 1
			0x5d,
			0x6d,
			0x2e, // 4
			0x6b,
			0x7b, 
			0x25,
			0x7f,
			0x6f  // 9
	    };
	    
	    // Bits of db pick the segments drawn below: 1 top, 2 upper left, 4 upper right, 8 middle,
	    // 16 lower left, 32 lower right, 64 bottom.
	    int db = digit < 0 ? 0x08 : digits[digit];
	    g.setColor(0,255,0);
	    
	    int w = sz;
	    int h = sz;
	    
	    if ((db & 1) > 0) {
		    // Each horizontal bar is d stacked lines that shrink by one pixel at each end, giving
		    // bevelled ends that meet the vertical strokes.
		    for(int i=0;i<d;i++) g.drawLine(x+i,y+i,x+w-i,y+i);
	    }
	    // Moving down half a stroke makes the upper verticals start inside the top bar.
	    y += d/2;
	    if ((db&2) > 0) {
		    for(int i=0;i<d;i++) g.drawLine(x+i,y+i,x+i,y+h-i);
	    }
	    if ((db&4) > 0) {
		    for(int i=0;i<d;i++) {
		    	// tx runs from x+w-d+1 to x+w, so the right-hand stroke ends flush with the right
		    	// end of the bars.
		    	int tx = x+w+i-d+1;
		    	g.drawLine(tx,y+(d-i)-1,tx,y+h+i-d+1);	
		    }
	    }
	    y += h;
	    y += d/4;
	    if ((db&8) > 0) {
		    // The middle bar is inset e=3 pixels on each side and drawn d/2 lines up and d/2 lines
		    // down from the current y, so it straddles the join of the upper and lower halves.
		    int e = 3;
		    for(int i=0;i<(d/2);i++) g.drawLine(x+i+e,y-i,x+w-i-e,y-i);
		    for(int i=0;i<(d/2);i++) g.drawLine(x+i+e,y+i,x+w-i-e,y+i);
	    }
	    y += d/4;
	    if ((db&16)>0) {
		    for(int i=0;i<d;i++) g.drawLine(x+i,y+i,x+i,y+h-i);   	
	    }
	    if ((db&32)>0) {
		    for(int i=0;i<d;i++) {
		    	int tx = x+w+i-d+1;
		    	g.drawLine(tx,y+(d-i)-1,tx,y+h+i-d+1);
		    }
	    }
	    
	    // Moves to the bottom edge; the bottom bar is then drawn upward from there.
	    y += h+d/2;
	    if ((db&64)>0) {
	    	for(int i=0;i<d;i++) g.drawLine(x+i,y-i,x+w-i,y-i);
	    }
	    
    }
    
    /**
     * Centres the decimal digits of dig using the smaller clip dimension. Values of four or more
     * characters (1000 up, -100 down) get the narrower sizes.
     */
    void paintNumber(Graphics g, int dig) {
    	String s = Integer.toString(dig); 
    	int length 		= 50;
    	int distance 	= 10;
    	int thickness 	= 10;
    	
    	// size is the smaller clip side, so a 240x320 clip gives 240.
    	int size = g.getClipWidth();
    	if (g.getClipHeight() < size) 
    		size = g.getClipHeight();
    	
    	// Example: size 240 and value 42 (two characters) give distance 15, length 50, thickness
    	// 10; then w = 2*50 + 15 = 115, x = (240-115)/2 = 62 and y = (320-100)/2 = 110.
    	if (size > 180) {
    		if (s.length() < 4) {
    			distance 	= 10;
    			if (size > 200) {
    				distance 	= 15;
    			}
    			length 		= 50;
    			thickness 	= 10;
    		}
    		else {
    			distance 	= 5;
    			if (size > 200) 
    				distance	= 10;
    			length 		= 30;
    			thickness 	= 6;
    		}
    	}
    	else {
    		if (s.length() < 4) {
    			distance 	= 8;
    			// On smaller screens the segment length follows the screen: size 160 gives (160 -
    			// 3*8) / 3 = 45.
    			length 		= (size - 3*distance) / 3;
    			thickness 	= 8;
    			
    			if (size < 100)
    				thickness 	= 4;
    		}
    		else {
    			distance 	= 5;
    			length 		= (size - 5*distance) / 6;
    			thickness 	= 4;
    			
    			if (size < 100)
    				thickness 	= 2;
    		}
    	}
    	
		int screenwidth = g.getClipWidth();
		
		// Total width is every digit plus one gap between each pair, with no gap after the last.
		int w = (length*s.length()) + (distance*(s.length()-1));
		int x = (screenwidth-w)/2;
		int y = (g.getClipHeight()-2*length)/2;
		
		for(int i=0;i<s.length();i++) {
			// Character.digit returns -1 for '-', which paintDigit draws as a minus sign.
			int d = Character.digit(s.charAt(i),10);
			paintDigit(g, x, y, d, length, thickness);
			x += length + distance;
		}
    }
    
    public void sizeChanged(int w, int h) {
    	repaint();
    }
    
    boolean touchavailable = false;
    CounterModel cm;

    int currentWidth;
    int ydiv;
    
    Font largefont;
    Font defaultfont;
    
    public void setTitle(String title) {
    	
    }
    
    public void paint(Graphics g) {
    	// Touch support is checked on every paint and decides whether the tap labels and dividers
    	// are drawn.
    	touchavailable = hasPointerEvents();
    	// The layout below reads the clip as the canvas, so a partial repaint redraws it all.
    	g.setClip(0, 0, getWidth(), getHeight());
    	
       	// Stored for pointerPressed, which splits taps at half this width.
       	currentWidth = g.getClipWidth();
    	
   		String countername = cm.getCurrentName();
    	
    	int sw = g.getFont().stringWidth(countername);
    	int x = (g.getClipWidth()-sw) / 2;

    	// Clears the whole canvas in the current colour before anything else is drawn.
    	g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
    	if (touchavailable) {
    		
    		g.setFont(largefont);
    		
    		g.setColor(0,150,0);
    		g.drawString("-", 0,0,Graphics.LEFT | Graphics.TOP);
    	    g.drawString("+", g.getClipWidth(),0,Graphics.RIGHT | Graphics.TOP); 

    	    boolean needcounternav = cm.getNumberOfCounters() > 1;
    	    if (needcounternav) {
    	 	    g.drawString("<<", 0,g.getClipHeight(),Graphics.LEFT | Graphics.BOTTOM);
    	 	    g.drawString(">>", g.getClipWidth(),g.getClipHeight(),Graphics.RIGHT | Graphics.BOTTOM); 	    	    	
    	    }

    	    g.setColor(0,50,0);
    	    
    	    // A three-pixel line down the middle separates the "-" half from the "+" half.
    	    int xmid = g.getClipWidth()/2;
    	    
    	    for(int i=-1;i<2;i++)
    	    	g.drawLine(xmid+i,0,xmid+i,g.getClipHeight());
    	    
    	    if (needcounternav) {
    	    	// With more than one counter, the bottom quarter becomes the "<<" / ">>" strip; a
    	    	// height of 320 puts the divider at 240.
    	    	int yp = (g.getClipHeight()*3)/4;
    	    	ydiv= yp;
        	    for(int i=-1;i<2;i++)
        	    	g.drawLine(0,yp+i,g.getClipWidth(),yp+i);
    	    }
    	    else {
    	    	// One pixel below the canvas, so no tap can land in the strip when there is only
    	    	// one counter to show.
    	    	ydiv = g.getClipHeight()+1;
    	    }
    	    g.setFont(defaultfont);
    	}
    	
    	g.setColor(0,255,0);
    	g.drawString(countername,x, 10, Graphics.LEFT | Graphics.TOP);
    	paintNumber(g, cm.getCurrentValue());
    }
    
    protected void keyPressed(int keyCode) {
    // Game actions follow the device's direction keys: down and up step through the counters,
    // right and left change the value, and the screen is repainted even for other keys.
    int key = getGameAction(keyCode);
    	
	     if(key == Canvas.DOWN)
	     {
	    	 cm.nextCounter();
	     }
	     else if(key == Canvas.UP)
	     {
	    	 cm.prevCounter();
	     }
	     else if (key == Canvas.RIGHT) {
	    	 cm.incCounter();
	     }
	     else if (key == Canvas.LEFT) {
	    	 cm.decCounter();
	     }
	     
	     repaint();
    }
    
    protected void keyReleased(int keyCode) {
    	
    }
    
    protected void keyRepeated(int keyCode) {
    	
    }
    
    protected void pointerDragged(int x, int y) {
    	
    }
    
    protected void pointerPressed(int x, int y) {
    	// currentWidth stays 0 until paint has run, so earlier taps are ignored.
    	if (currentWidth > 0) {
    		if (y > ydiv) { // bottom strip switches counters
    			if (x > currentWidth/2) 
    				cm.nextCounter();
    			else
    				cm.prevCounter();
    		}
    		else {
    			// Above the strip, the right half increments and the left half decrements,
    			// matching the "+" and "-" labels.
    			if ( x > currentWidth/2)
    				cm.incCounter();
    			else 
    				cm.decCounter();
    		}
    		repaint();
    	}
    }
    
    protected void pointerReleased(int x, int y) {
    	
    }
    
    
}
