package belnoria;

/**
 * Both methods receive the id given to the dialog, so one listener can serve several dialogs.
 */
public interface ConfirmListener
{
	/**
	 *  Обработчик подтверждения
	 */
	void onConfirmed(int confirmId);

	/**
	 *  Обработчик отмены
	 */
	void onCancelled(int cancelId);
}
