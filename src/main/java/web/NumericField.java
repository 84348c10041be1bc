/*
 * Text field for a double: get trims the text and, on input that does not parse, shows a message
 * and returns 0.
 */
package web;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class NumericField extends JTextField {
	void set(double value) {setText(""+value);}
	
	double get() {
		try {
			return Double.parseDouble(getText().trim());
		}
		catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(null,"Invalid input value "+getText());
			return 0;
		}
	}

}
