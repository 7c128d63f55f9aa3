package belnoria;

public interface OrderListener {
    public void onAccept();

    public void onText(String answer);
}
