/*
 * Message with an optional TaskConfig and a list of TaskItem entries, built around a default
 * instance that is created and registered at class load. dynamicMethod switches on a case number
 * and returns a new instance, a builder over the default, the default itself, a lazily made parser
 * or message info. Items start as a shared empty list.
 */
package unnamed;

public final class TransferTaskList extends GeneratedMessageBase {
  private static final TransferTaskList DEFAULT_INSTANCE;
  private static volatile MessageParser defaultInstanceParser;
  private int bitField0;
  private TaskConfig config;
  private ItemList items;

  @Override
  public final Object dynamicMethod(int methodToInvoke, GeneratedMessageBase other) {
    switch (StringUtils.getCase(methodToInvoke)) {
      case 0:
        return (byte) 1;
      case 3:
        return new TransferTaskList();
      case 4:
        return new TaskListBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        // Double-checked locking: the volatile field lets readers skip the lock once a parser is
        // published, and the recheck under the lock stops two threads from each creating one.
        MessageParser parser = defaultInstanceParser;
        if (parser == null) {
          synchronized (TransferTaskList.class) {
            parser = defaultInstanceParser;
            if (parser == null) {
              parser = new MessageParserImpl(DEFAULT_INSTANCE);
              defaultInstanceParser = parser;
            }
          }
        }
        return parser;
      case 2:
        return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", TaskItem.class, ""});
      default:
        throw null;
    }
  }

  static {
    TransferTaskList defaultInstance = new TransferTaskList();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageBase.registerDefaultInstance(TransferTaskList.class, defaultInstance);
  }

  public TransferTaskList() {
    this.items = EmptyList.INSTANCE;
  }

  public static TaskListBuilder newBuilder() {
    return (TaskListBuilder) DEFAULT_INSTANCE.newBuilderInstance();
  }

  public final void addItem(TaskItem item) {
    ItemList currentItems = this.items;
    // The list is copied into a mutable one only on the first add; the new capacity is twice the
    // size, so 5 items give capacity 10 and the empty list gives 0.
    if (!((MutableFlag) currentItems).mutable) {
      int size = currentItems.size();
      currentItems = currentItems.mutableCopyWithCapacity(size + size);
      this.items = currentItems;
    }
    currentItems.add(item);
  }

  public final void setConfig(TaskConfig value) {
    // getClass() throws NullPointerException on null, so a null config is rejected before bit 0 is
    // set.
    value.getClass();
    this.config = value;
    this.bitField0 |= 1;
  }
}
