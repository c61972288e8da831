package unnamed;

public interface ContainerLayout extends LayoutStrategy {
   void attachView(View view);
}
