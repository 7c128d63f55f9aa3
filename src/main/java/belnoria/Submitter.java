package belnoria;

// интерфейс для отправки данных из окна

public interface Submitter{

    /**
     * Receives an address entered in a window, with its kind, house, building and entrance fields.
     */
    public void submit(CityStorage address, int kind,
                       String house, String building, String entrance,
                       String entranceName);
}
