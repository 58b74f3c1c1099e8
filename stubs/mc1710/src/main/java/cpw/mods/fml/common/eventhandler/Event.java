package cpw.mods.fml.common.eventhandler;

/** Stand-in for FML's event base class. */
public class Event {
}
