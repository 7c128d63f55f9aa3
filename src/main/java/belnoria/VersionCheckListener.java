package belnoria;

/**
 * Интерфейс для проверки версии системы
 */
public interface VersionCheckListener 
{
    // Обработчик завершения проверки версии системы
    void onVersionChecked(boolean isOK, String lastVersion);
}
