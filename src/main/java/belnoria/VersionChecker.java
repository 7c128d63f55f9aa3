package belnoria;

/**
 * Класс для проверки версии системы
 */
public final class VersionChecker implements ReplyHandler
{
    // Ссылка на обработчик
    private VersionCheckListener callback = null;

    // Ссылка на буфер с телом ответа
    private StringBuffer responseBody = null;

    // Признак получения ответа сервера
    private boolean responseReady = false;

    /**
     * Конструктор
     */
    public VersionChecker(VersionCheckListener cb)
    {
        callback = cb;
    }

    /**
     * Выставление ссылки на буфер с телом ответа
     */
    public final void setBuffer(StringBuffer response) 
    {
    	responseBody = response;
    	responseReady = true;
    }

    /**
     * Сброс признака получения ответа
     */
    public final void setText(String response) 
    {
        // A plain text reply counts as no result, so process then reports failure.
        responseReady = false;
    }

    /**
     * Информирование обработчика о результате проверки
     */
    public final void process() 
    {
        try
        {
            if (responseReady)
            {
                String version = responseBody.toString(); 
                // Поиск версии в хидере jad-файла
                int start = version.indexOf("MIDlet-Version:");
                // If the header is missing, start is -1 and this search runs from 0. The start >=
                // 0 check below then rejects the result.
                int pos = version.indexOf(":", start);
                int end = version.indexOf("\n", pos);
                // For "MIDlet-Version: 1.2.3\r\n" this takes the text after the colon up to the
                // newline, and trim drops the spaces and \r, giving "1.2.3".
                version = version.substring(pos + 1, end < 0 ? version.length() : end).trim();
                if (start >= 0 && version != null && version.length() > 0)
                {
                    callback.onVersionChecked(true, version);
                    return;
                }
                callback.onVersionChecked(false, "");
            	return;
            }
        }
        catch (Exception e)
        {}
        // Reached when no buffer arrived or parsing threw, for example on a null buffer.
        callback.onVersionChecked(false, "");
    }
}
