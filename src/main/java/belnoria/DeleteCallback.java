package belnoria;

/**
 *     Обратный вызов для удаления адреса из списка любимых адресов
 */
public interface DeleteCallback 
{
	void onBack();
	
	/**
	 * The text is appended to the error alert shown to the user.
	 */
	void onDeleteFailed(String s);
}
