/*
 * Builds a two-column form whose rows are each filled from Main's current settings fields, after
 * the saved file has been read into them. The helpers row, number and check each add a label cell
 * and then a control cell, so their call order is the on-screen order. Start copies every control
 * back into Main before writing the file, because writeSettings reads those fields.
 */
package main;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The settings window shown before the game. Start stores and writes the settings and starts the
 * game; closing the window ends the program.
 */
public class SettingsConfig extends JFrame {
	/**
	 * Zero rows lets the grid grow one row per two cells added.
	 */
	private final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));

	public SettingsConfig() {
		super("Pika pika settings");
		Settings.readSettings();
		JSpinner width = number("Width", Main.preferredWidth);
		JSpinner height = number("Height", Main.preferredHeight);
		JCheckBox fullscreen = check("Fullscreen", Main.isFullscreen);
		JSpinner fps = number("FPS", Main.FPS);
		JComboBox<String> bloom = new JComboBox<>(new String[] {"Off", "FFP", "GLSL"});
		// The index picks Off, FFP or GLSL; a stored value outside 0 to 2 makes setSelectedIndex
		// throw IllegalArgumentException.
		bloom.setSelectedIndex(Main.bloom);
		row("Bloom", bloom);
		JCheckBox bilinearMin = check("Bilinear minification", Main.bilinearMin);
		JCheckBox bilinearMag = check("Bilinear magnification", Main.bilinearMag);
		JCheckBox forcePOTs = check("Force power-of-two textures", Main.forcePOTs);
		JSpinner sampleRate = number("Sample rate", Main.sampleRate);
		JSpinner audioBuffer = number("Audio buffer", Main.audioBuffer);
		JButton start = new JButton("Start");
		// The empty label fills the left cell, so Start sits in the right column.
		panel.add(new JLabel());
		panel.add(start);
		start.addActionListener(e -> {
			// The spinners were built from int values, so getValue gives Integer.
			Main.preferredWidth = (Integer) width.getValue();
			Main.preferredHeight = (Integer) height.getValue();
			Main.isFullscreen = fullscreen.isSelected();
			Main.FPS = (Integer) fps.getValue();
			Main.bloom = bloom.getSelectedIndex();
			Main.bilinearMin = bilinearMin.isSelected();
			Main.bilinearMag = bilinearMag.isSelected();
			Main.forcePOTs = forcePOTs.isSelected();
			Main.sampleRate = (Integer) sampleRate.getValue();
			Main.audioBuffer = (Integer) audioBuffer.getValue();
			Settings.writeSettings();
			dispose();
			// Off the event thread, so the loader window can paint while the game loads.
			new Thread(Main::start).start();
		});
		// Enter starts.
		getRootPane().setDefaultButton(start);
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		setContentPane(panel);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void row(String label, java.awt.Component c) {
		panel.add(new JLabel(label));
		panel.add(c);
	}

	private JSpinner number(String label, int value) {
		// A starting value outside 1 to 1048576, such as a stored 0, makes the model's constructor
		// throw IllegalArgumentException.
		JSpinner s = new JSpinner(new SpinnerNumberModel(value, 1, 1 << 20, 1));
		// The "#" pattern drops grouping, so 44100 shows without a separator.
		s.setEditor(new JSpinner.NumberEditor(s, "#"));
		row(label, s);
		return s;
	}

	private JCheckBox check(String label, boolean value) {
		JCheckBox c = new JCheckBox("", value);
		row(label, c);
		return c;
	}
}
