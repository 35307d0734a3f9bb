// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The view of an open form. It holds the plugins, the data model and the controls, does the
 * platform's part around them, and records what the plugins ask for in public fields that tests read
 * ({@link #shownForms}, {@link #errors}, {@link #tips}, {@link #successes}, {@link #confirms},
 * {@link #downloads}, {@link #visible}, {@link #enabled}, {@link #updatedViews}, {@link #operations},
 * {@link #returnedData}, {@link #closed}, {@link #formTitle}, and each control's {@code props}).
 *
 * <p>Driver (what the platform does):
 * <pre>
 * BillShowParameter p = new BillShowParameter();
 * p.setFormId("soebs_appediform");
 * p.setPkId(id);                                   // no pk: new data
 * FormView view = FormView.open(p, new AppEdiFormPlugin());   // no plugins given: those of metadata "plugins"
 * //   setView, registerListener, preOpenForm (cancel: view.openCancelled), loadCustomControlMetas,
 * //   getEntityType, then afterLoadData (pk found in the store) or afterCreateNewData,
 * //   beforeBindData, afterBindData
 * FormView child = FormView.open(view, view.shownForms.get(0), new SomeDialogPlugin()); // child of view
 * view.changeValue("gender", 2L);                   // a user edits a field: propertyChanged
 * view.changeValue("membirthdis", date, 0);         // an entry cell: selects row 0 of its grid first
 * view.click("labupdate");                          // click listeners of the control
 * view.itemClick("toolbarap", "bar_save");          // item click listeners of the toolbar
 * view.invokeOperation("save");                     // beforeDoOperation, the operation, afterDoOperation
 * view.answerConfirm("resetCallBack", MessageBoxResult.Yes);  // confirmCallBack of the recorded confirm
 * view.closedCallBack("closed_update", data);       // closedCallBack of a form shown with that action id
 * child.close();                                    // beforeClosed, then the parent's closedCallBack
 * ((AttachmentPanel) view.getControl("attachmentpanelap")).upload(fileMap);  // upload listeners
 * view.selectF7("org");                             // beforeF7Select listeners; returns the event
 * </pre>
 * Lists: see {@link kd.bos.mvc.list.ListView}. Metadata: metadata/&lt;formId&gt;.json ("entity", "plugins", "controls",
 * "operations"; lists also "listPlugins", "listFilter", "listColumns" and "filterColumns").
 */
public class FormView implements IFormView {
    private static final Map<String, Supplier<Control>> CONTROL_TYPES = new HashMap<>();

    static {
        CONTROL_TYPES.put("Control", Control::new);
        CONTROL_TYPES.put("Label", Label::new);
        CONTROL_TYPES.put("Image", Image::new);
        CONTROL_TYPES.put("IFrame", IFrame::new);
        CONTROL_TYPES.put("EntryGrid", EntryGrid::new);
        CONTROL_TYPES.put("CardEntry", CardEntry::new);
        CONTROL_TYPES.put("AttachmentPanel", AttachmentPanel::new);
        CONTROL_TYPES.put("Container", Container::new);
        CONTROL_TYPES.put("Tab", Tab::new);
        CONTROL_TYPES.put("FieldEdit", FieldEdit::new);
        CONTROL_TYPES.put("BasedataEdit", BasedataEdit::new);
        CONTROL_TYPES.put("AttachmentEdit", AttachmentEdit::new);
        CONTROL_TYPES.put("BillList", BillList::new);
    }

    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final String entityId;
    protected final JSONObject meta;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> customControlTypes = new HashMap<>();
    /** Keys indexed by createControlIndex that no plugin's onGetControl was asked for yet. */
    private final Set<String> unoffered = new HashSet<>();
    private final Map<String, List<AbstractFormPlugin>> itemClickListeners = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private AbstractFormDataModel model;

    /** True when a plugin cancelled preOpenForm: the form did not open. */
    public boolean openCancelled;
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> tips = new ArrayList<>();
    public final List<String> successes = new ArrayList<>();
    public final List<Confirm> confirms = new ArrayList<>();
    public final List<String> downloads = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Boolean> enabled = new LinkedHashMap<>();
    /** Keys of updateView calls ("" for the whole view). */
    public final List<String> updatedViews = new ArrayList<>();
    /** The last result of each operation invoked (null: cancelled in beforeDoOperation). */
    public final Map<String, OperationResult> operations = new LinkedHashMap<>();
    public final List<String> scrolledTo = new ArrayList<>();
    public final List<IFormView> formActionsSent = new ArrayList<>();
    public final List<BeforeF7SelectEvent> f7Selects = new ArrayList<>();
    public Object returnedData;
    public boolean closed;
    public boolean loading;
    public int formShowParameterCached;
    public LocaleString formTitle;

    /** A confirmation a plugin asked for. */
    public static class Confirm {
        public String title;
        public String message;
        public String detail;
        public MessageBoxOptions options;
        public ConfirmTypes type;
        public ConfirmCallBackListener callBack;
        public String customValue;
    }

    /** A view of the form; its metadata is metadata/&lt;metaKey&gt;.json, its entity that file's "entity" or metaKey. */
    protected FormView(IFormView parentView, FormShowParameter formShowParameter, String metaKey) {
        this.parentView = parentView;
        this.formShowParameter = formShowParameter;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        if (parentView != null && formShowParameter.getRootPageId().equals(formShowParameter.getPageId())) {
            formShowParameter.setRootPageId(parentView.getFormShowParameter().getRootPageId());
        }
        JSONObject formMeta = EntityMetadataCache.loadMeta(metaKey);
        this.meta = formMeta != null ? formMeta : new JSONObject();
        this.entityId = this.meta.getString("entity") != null ? this.meta.getString("entity") : metaKey;
    }

    /** Opens a form with its plugins (see the class comment for the events fired). */
    public static FormView open(FormShowParameter parameter, AbstractFormPlugin... plugins) {
        return open(null, parameter, plugins);
    }

    /** Opens a form shown by the parent view; closing it calls the parent's close callback. */
    public static FormView open(IFormView parentView, FormShowParameter parameter, AbstractFormPlugin... plugins) {
        FormView view = new FormView(parentView, parameter, parameter.getFormId());
        if (view.start(plugins.length > 0 ? plugins : view.registeredPlugins("plugins"))) {
            view.loadData();
            view.bindData(new EventObject(view));
        }
        return view;
    }

    /** New instances of the plugin classes that the metadata registers under the key ("plugins", "listPlugins"). */
    protected AbstractFormPlugin[] registeredPlugins(String key) {
        List<AbstractFormPlugin> registered = new ArrayList<>();
        JSONArray classNames = meta.getJSONArray(key);
        if (classNames != null) {
            for (Object className : classNames) {
                try {
                    registered.add((AbstractFormPlugin) Class.forName(className.toString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create the plugin " + className, e);
                }
            }
        }
        return registered.toArray(new AbstractFormPlugin[0]);
    }

    /** setView, registerListener, preOpenForm, loadCustomControlMetas, getEntityType; false when cancelled. */
    protected boolean start(AbstractFormPlugin... plugins) {
        this.plugins.addAll(Arrays.asList(plugins));
        each(p -> p.setView(this));
        each(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(formShowParameter);
        each(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            openCancelled = true;
            return false;
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(formShowParameter);
        each(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> container : metas.getItems()) {
            registerCustomControls(container);
        }
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(EntityMetadataCache.getDataEntityType(entityId));
        each(p -> p.getEntityType(typeArgs));
        MainEntityType type = typeArgs.getNewEntityType() != null ? typeArgs.getNewEntityType()
            : typeArgs.getOriginalEntityType();
        model = new AbstractFormDataModel(type) {
        };
        model.setPropertyChangedListener(args -> each(p -> p.propertyChanged(args)));
        return true;
    }

    @SuppressWarnings("unchecked")
    private void registerCustomControls(Map<String, Object> control) {
        Object id = control.get("id");
        Object type = control.get("type");
        if (id != null) {
            customControlTypes.put(id.toString(), type != null ? type.toString() : "Container");
        }
        Object items = control.get("items");
        if (items instanceof List) {
            for (Object item : (List<Object>) items) {
                if (item instanceof Map) {
                    registerCustomControls((Map<String, Object>) item);
                }
            }
        }
    }

    /** Loads the record of the show parameter's pk (afterLoadData), or creates new data (afterCreateNewData). */
    private void loadData() {
        Object pk = formShowParameter instanceof BillShowParameter ? ((BillShowParameter) formShowParameter).getPkId() : null;
        DynamicObject loaded = pk == null ? null : new HRBaseServiceHelper(entityId).loadDynamicObject(pk);
        if (loaded != null) {
            model.setDataEntity(loaded);
            each(p -> p.afterLoadData(new EventObject(this)));
        } else {
            model.createNewData();
            each(p -> p.afterCreateNewData(new EventObject(this)));
        }
        model.setDataChanged(false);
    }

    protected void bindData(EventObject e) {
        each(p -> p.beforeBindData(e));
        each(p -> p.afterBindData(e));
    }

    protected void each(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    public String getEntityId() {
        return entityId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public OperationStatus getStatus() {
        return formShowParameter.getStatus();
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * Only counts the calls. The show parameter stays the same object throughout, so changes to it
     * are seen at once whether cached or not, unlike the platform, where changes not cached do not
     * last into the next request.
     */
    @Override
    public void cacheFormShowParameter() {
        formShowParameterCached++;
    }

    /**
     * The control of the key: one already known, one a plugin gives in onGetControl, one named in the
     * metadata "controls" (or built by loadCustomControlMetas), an EntryGrid for an entry, a
     * BasedataEdit for a reference field, a FieldEdit for another field; otherwise null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null || unoffered.remove(key)) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            each(p -> p.onGetControl(args));
            control = args.getControl() != null ? args.getControl() : control != null ? control : newControl(key);
            if (control != null) {
                index(key, control);
            }
        }
        return (T) control;
    }

    private Control newControl(String key) {
        JSONObject metaControls = meta.getJSONObject("controls");
        String type = metaControls != null && metaControls.containsKey(key) ? metaControls.getString(key)
            : customControlTypes.get(key);
        if (type != null) {
            Supplier<Control> supplier = CONTROL_TYPES.get(type);
            if (supplier == null) {
                throw new IllegalArgumentException("Unknown control type " + type + " of " + key);
            }
            return supplier.get();
        }
        MainEntityType type0 = model != null ? model.getDataEntityType() : EntityMetadataCache.getDataEntityType(entityId);
        IDataEntityProperty property = type0.getProperty(key);
        if (property instanceof DynamicProperty) {
            DynamicProperty p = (DynamicProperty) property;
            return p.getItemType() != null ? new EntryGrid() : p.getRefEntity() != null ? new BasedataEdit() : new FieldEdit();
        }
        return null;
    }

    protected void index(String key, Control control) {
        if (control.getKey() == null) {
            control.setKey(key);
        }
        control.setView(this);
        controls.put(key, control);
    }

    /** The control of the key; a plain control when the form has none of that key. */
    public Control getOrAddControl(String key) {
        Control control = getControl(key);
        if (control == null) {
            control = new Control();
            index(key, control);
        }
        return control;
    }

    @Override
    /** Indexes the controls; a plugin's onGetControl may still replace each when it is first asked for. */
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            index(control.getKey(), control);
            unoffered.add(control.getKey());
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    public void addItemClickListener(String key, AbstractFormPlugin plugin) {
        itemClickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
    }

    /**
     * Only records the parameter in shownForms. No form opens and none of its plugins run, unlike
     * the platform's view, which opens the page; a test opens it with FormView.open(view,
     * parameter, ...).
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** Fires beforeClosed; unless cancelled, closes and calls the parent's close callback with the returned data. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        each(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        closed = true;
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null && parentView instanceof FormView) {
            ((FormView) parentView).fireClosedCallBack(callBack, returnedData);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /**
     * No validation and no operation plugins run here, unlike the platform; only the form plugins
     * hear beforeDoOperation and afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * Runs beforeDoOperation; unless cancelled (then the result is unsuccessful), runs the operation by
     * its type (metadata "operations", else the key): save and delete on the store, refresh reloads and
     * binds again, a class name runs that operation service on the view, anything else does nothing;
     * then afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option, getSelectedRowsForOperation());
        operate.setView(this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(before));
        if (before.isCancel() || operate.isCancel()) {
            operations.put(operateKey, null);
            return new OperationResult();
        }
        OperationResult result = execute(operationType(operateKey), operate);
        operations.put(operateKey, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        each(p -> p.afterDoOperation(after));
        return result;
    }

    protected String operationType(String operateKey) {
        JSONObject types = meta.getJSONObject("operations");
        return types != null && types.containsKey(operateKey) ? types.getString(operateKey) : operateKey;
    }

    /** The rows an operation acts on: the form's record. */
    protected ListSelectedRowCollection getSelectedRowsForOperation() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null && !Long.valueOf(0L).equals(pk)) {
            rows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    protected OperationResult execute(String type, FormOperate operate) {
        if (type.indexOf('.') > 0) {
            // An operation service: a BiFunction of the view and the operation, named by its class.
            try {
                return ((BiFunction<IFormView, FormOperate, OperationResult>) Class.forName(type)
                    .getDeclaredConstructor().newInstance()).apply(this, operate);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot run the operation service " + type, e);
            }
        }
        DynamicObject data = model.getDataEntity();
        if ("save".equals(type) || "delete".equals(type)) {
            OperationResult result = OperationServiceHelper.executeOperate(type, entityId, new DynamicObject[]{data},
                operate.getOption());
            if ("save".equals(type) && result.isSuccess()) {
                model.setDataChanged(false);
            }
            return result;
        }
        if ("refresh".equals(type)) {
            Object pk = data.getPkValue();
            DynamicObject loaded = pk == null ? null : new HRBaseServiceHelper(entityId).loadDynamicObject(pk);
            if (loaded != null) {
                model.setDataEntity(loaded);
                bindData(new EventObject(this));
            }
        }
        return success(operate.getListSelectedData());
    }

    protected static OperationResult success(ListSelectedRowCollection rows) {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().addAll(Arrays.asList(rows.getPrimaryKeyValues()));
        return result;
    }

    /**
     * Only records the message in errors, as the tip and success notifications below record
     * theirs; the platform's view shows it on the page instead.
     */
    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    /**
     * The delay is ignored here; the platform's view uses it for how long the tip stays shown.
     */
    @Override
    public void showTipNotification(String message, int delay) {
        tips.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        successes.add(message);
    }

    /**
     * The delay is ignored, as in the tip overload above.
     */
    @Override
    public void showSuccessNotification(String message, int delay) {
        successes.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(null, message, null, options, ConfirmTypes.Default, null, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        showConfirm(null, message, null, options, ConfirmTypes.Default, callBack, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener callBack) {
        showConfirm(null, message, null, options, type, callBack, null, null);
    }

    /**
     * Only records the request. No box is shown, and confirmCallBack runs only when a test calls
     * answerConfirm. Title, detail and customValue are kept, but buttonNames is ignored, unlike
     * the platform's view, which labels the buttons with them.
     */
    @Override
    public void showConfirm(String title, String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener callBack, Map<Integer, String> buttonNames, String customValue) {
        Confirm confirm = new Confirm();
        confirm.title = title;
        confirm.message = message;
        confirm.detail = detail;
        confirm.options = options;
        confirm.type = type;
        confirm.callBack = callBack;
        confirm.customValue = customValue;
        confirms.add(confirm);
    }

    /**
     * Only sets loading; the text is ignored, unlike the platform's view, which shows it in a
     * loading mask.
     */
    @Override
    public void showLoading(LocaleString text) {
        loading = true;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    /**
     * Only records the url; no file is fetched, unlike the platform, which has the browser
     * download it.
     */
    @Override
    public void download(String url) {
        downloads.add(url);
    }

    /**
     * Only records the value for each key in visible; the controls themselves are left as they
     * are, unlike the platform's view, which shows or hides them on the page.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    /**
     * Records into enabled in the same way, and the controls' own state is left unchanged.
     */
    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setFormTitle(LocaleString title) {
        formTitle = title;
    }

    /**
     * Only records the call; nothing is redrawn, unlike the platform's view, which refreshes the
     * page from the model.
     */
    @Override
    public void updateView() {
        updatedViews.add("");
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    @Override
    public void scrollIntoView(String key) {
        scrolledTo.add(key);
    }

    /**
     * Only records the view; its pending actions are not sent anywhere.
     */
    @Override
    public void sendFormAction(IFormView view) {
        formActionsSent.add(view);
    }

    // ---- driver: what a user does ----

    /** A user sets a header field: the model changes and the plugins hear propertyChanged. */
    public void changeValue(String key, Object value) {
        model.setValue(key, value);
    }

    /** A user sets a cell of an entry row: the row becomes the selected row of its grid, then the value changes. */
    public void changeValue(String key, Object value, int row) {
        String entry = model.getEntryKey(key, row);
        Control grid = entry == null ? null : getControl(entry);
        if (grid instanceof EntryGrid) {
            ((EntryGrid) grid).selectRows(new int[]{row}, row);
        }
        model.setValue(key, value, row);
    }

    /** A user clicks the control of the key. */
    public void click(String key) {
        getOrAddControl(key).click();
    }

    /** A user clicks an item of a toolbar. */
    public void itemClick(String toolbarKey, String itemKey) {
        ItemClickEvent e = new ItemClickEvent(getOrAddControl(toolbarKey), itemKey);
        for (AbstractFormPlugin plugin : itemClickListeners.getOrDefault(toolbarKey, new ArrayList<>())) {
            plugin.itemClick(e);
        }
    }

    /** A user answers the latest confirmation of the callback id: its plugin (all plugins when none) hears confirmCallBack. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm confirm = confirms.get(i);
            if (confirm.callBack != null && callBackId.equals(confirm.callBack.getCallBackId())) {
                MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId, result, confirm.customValue);
                Object plugin = confirm.callBack.getPlugin();
                if (plugin instanceof AbstractFormPlugin) {
                    ((AbstractFormPlugin) plugin).confirmCallBack(e);
                } else {
                    each(p -> p.confirmCallBack(e));
                }
                return;
            }
        }
        throw new IllegalStateException("No confirmation with callback id " + callBackId);
    }

    /** A form shown with the action id closed, returning the data: the callback's plugin hears closedCallBack. */
    public void closedCallBack(String actionId, Object returnData) {
        fireClosedCallBack(new CloseCallBack(null, actionId), returnData);
    }

    private void fireClosedCallBack(CloseCallBack callBack, Object returnData) {
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
        Object plugin = callBack.getPlugin();
        if (plugin == null) {
            for (FormShowParameter shown : shownForms) {
                CloseCallBack cb = shown.getCloseCallBack();
                if (cb != null && callBack.getActionId().equals(cb.getActionId())) {
                    plugin = cb.getPlugin();
                }
            }
        }
        if (plugin instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) plugin).closedCallBack(e);
        } else {
            each(p -> p.closedCallBack(e));
        }
    }

    /**
     * A user opens the F7 picker of a base data field: the field's listeners hear beforeF7Select with
     * the list to show (bill: the field's target entity). Unless cancelled the list counts as shown.
     */
    public BeforeF7SelectEvent selectF7(String key) {
        BasedataEdit edit = getControl(key);
        IDataEntityProperty property = model.getProperty(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(property instanceof DynamicProperty ? ((DynamicProperty) property).getRefEntity() : null);
        list.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, property, list);
        edit.fireBeforeF7Select(e);
        f7Selects.add(e);
        if (!e.isCancel()) {
            showForm(list);
        }
        return e;
    }
}
