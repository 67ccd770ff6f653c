public final class MenuItem {
    public String text;
    public int x;
    public int y;
    // The menu the item opens (8 is an action), the menu it goes back to and its soft key mode
    public int target;
    public int parent;
    public int keyMode;

    public MenuItem()
    {
    }

    public MenuItem(String text, int x, int y, int target, int parent, int keyMode)
    {
        this.text = text;
        this.x = x;
        this.y = y;
        this.target = target;
        this.parent = parent;
        this.keyMode = keyMode;
    }
}
