package belnoria;

/**
 * Контекст приложения
 */
public final class AppContext
{
    // Активный город
    public String cityId = "";
    
    // Параметры сервера
    public ServerSettings serverSettings = null;
}
