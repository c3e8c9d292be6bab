/*
 * Entity contract in which components are added, looked up and removed by integer type id.
 * MissingComponentException signals a required component that is absent.
 */
package app.engine.ecs;

public interface Entity {

    void addNewComponent (Component component);

    <ComponentType extends Component> ComponentType getComponent (int typeId);

    boolean removeComponent (int typeId);

    <ComponentType extends Component> ComponentType requireComponent (int typeId);

    class MissingComponentException extends RuntimeException {

        public MissingComponentException (String s) {
            super(s);
        }
    }
}
