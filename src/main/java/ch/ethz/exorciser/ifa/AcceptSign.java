/*
 * Small panel that shows one of two shared icons, accept or reject, chosen by setAccept; a new
 * panel starts with the reject icon.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Shared;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel with icon to signal whether state is accepting.
 */
public class AcceptSign extends JPanel {
	
	public static final ImageIcon accept =
		Shared.loadIcon(Messages.getString("FSM.icon.accept")),
			reject =
		Shared.loadIcon(Messages.getString("FSM.icon.reject"));
		
		ImageIcon state = reject;
		
		public void setAccept(boolean b)
		{ if(b) state = accept; else state = reject; }
		
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			// The icon is scaled to 18 by 20 inside the 20 by 20 preferred size.
			g.drawImage(state.getImage(), 0, 0, 18, 20, this);
		}
		
		public Dimension getPreferredSize()
		{ return new Dimension(20, 20); }
}
