/*
 * A target fragment implements this to receive the entered password text.
 */
package cz.eldelor.fragment.dialog;

public interface EnterPasswordDialogListener {
	public void onPasswordEntered(String password);
}
