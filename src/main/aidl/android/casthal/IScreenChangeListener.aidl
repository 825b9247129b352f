package android.casthal;

interface IScreenChangeListener {
    void onScreenChanged(int screenValue);
}
