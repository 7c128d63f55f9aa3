package belnoria;

// интерфейс для отправки данных из окна

public interface Submitter{

    public void submit(CityStorage serverSettings, int submitType,
                       String phone, String key, String latitude,
                       String longitude);
}
