package android.casthal;

interface IBacklightChangeListener {
    void onBackLightChanged(int backlightValue);
}
