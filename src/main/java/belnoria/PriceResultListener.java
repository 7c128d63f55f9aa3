package belnoria;

public interface PriceResultListener {
    public void onChoice(int cost, String program);

    public void onMessage(String message);
}
