package belnoria;

/**
 * Контекст приложения
 */
public final class AppContext
{
    // Версия
    public String version = "";
    
    // Параметры сервера
    public ServerSettings serverSettings = null;
}
