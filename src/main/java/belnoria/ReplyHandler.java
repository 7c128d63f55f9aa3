package belnoria;

/**
 * Implementations are given either a buffer (a received reply) or a text (an error description)
 * before process is called.
 */
public interface ReplyHandler {
	/**
	 * передать текст ответа сервера в виде буфера
	 * @param buffer буфер текста ответа сервера
	 */
	public void setBuffer (StringBuffer buffer);
	/**
	 * передать текст ответа сервера в виде строки
	 * @param text текст ответа сервера
	 */
	public void setText (String text);
	/**
	 * анализировать ответ, в зависимости от результата, возбудить нужные события
	 */
	public void process ();
}
