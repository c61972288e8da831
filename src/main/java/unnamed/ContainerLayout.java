package unnamed;

public interface ContainerLayout extends LayoutStrategy {
}
