#!/usr/bin/env python3
"""Declares in src/main/AndroidManifest.xml (between its "components in the build" comments) each activity,
service, receiver and provider of ../shared/analysis/components.txt whose file is in the build (not in
build/excluded.txt, not abstract). Receivers that the code registers at runtime are left out; providers need
an entry in PROVIDERS. usage: build/manifest-components.py [checkout]"""
import os, re, sys
root = sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
excl = set(l.split('#')[0].strip() for l in open(os.path.join(root, 'build/excluded.txt')) if l.split('#')[0].strip())
def in_build(fqn):
    outer = fqn.split('$')[0]
    rel = outer.replace('.', '/')
    for ext in ('.java', '.kt'):
        p = rel + ext
        if os.path.exists(os.path.join(root, 'src/main/java', p)) and p not in excl:
            return True
    return False
PROVIDERS = {
    'com.mibelor.lysdk.app.StubContentProvider':
        'android:authorities="com.mibelor.ggspace.main.lysdk.report" />',
    'com.galtenor.kxqp.provider.SettingsProvider':
        'android:authorities="com.mibelor.ggspace.main:SettingsProvider" />',
    'com.galtenor.kxqp.avds.baidu.BdFileProvider':
        'android:authorities="com.mibelor.ggspace.main.bd.provider"\n            android:grantUriPermissions="true">\n'
        '            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/ad_file_paths" />\n'
        '        </provider>',
    'com.galtenor.kxqp.avds.jrttnew.JrttNewFileProvider':
        'android:authorities="com.mibelor.ggspace.main.TTFileProvider"\n            android:grantUriPermissions="true">\n'
        '            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/ad_file_paths" />\n'
        '        </provider>',
    'com.android.app.content.jad.JADMultiProvider':
        'android:authorities="com.mibelor.ggspace.main.JADMultiProvider" />',
    'com.galtenor.kxqp.gs.provider.UIWrapperProvider':
        'android:authorities="com.mibelor.ggspace.main:UIWrapperProvider" />',
    'com.galtenor.kxqp.gs.provider.OuterDateProvider':
        'android:authorities="com.mibelor.ggspace.main:OuterDateProvider" />',
    'com.qq.e.sdk.zm.ZmGDTFileProvider':
        'android:authorities="com.mibelor.ggspace.main.gdt.fileprovider"\n            android:grantUriPermissions="true">\n'
        '            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/ad_file_paths" />\n'
        '        </provider>',
    'com.galtenor.kxqp.gs.provider.SearchProvider':
        'android:authorities="com.mibelor.ggspace.main.searcher.game" />',
}
# components written after components.txt was made
EXTRA = [
    ('provider', 'com.mibelor.lysdk.app.StubContentProvider'),
    ('activity', 'com.mibelor.lysdk.app.StubActivity'),
    ('activity', 'com.galtenor.kxqp.pay.share.ShareForPay'),
    ('activity', 'com.galtenor.kxqp.pay.share.ShareForRegister'),
    ('activity', 'com.galtenor.kxqp.ui.AdvFeaturesNavActivity'),
    ('activity', 'com.galtenor.kxqp.user.VipCommonQuestionAskActivity'),
    ('activity', 'com.galtenor.kxqp.task.store.address.AddressActivity'),
    ('activity', 'com.galtenor.kxqp.task.store.detail.GoodsDetailActivity'),
    ('activity', 'com.galtenor.kxqp.task.module.kdetail.KRecordActivity'),
    ('activity', 'com.galtenor.kxqp.task.module.level.LevelDetailActivity'),
    ('activity', 'com.galtenor.kxqp.task.module.post.SharePostDetailActivity'),
    ('activity', 'com.galtenor.kxqp.task.store.flow.FastFlowActivity'),
    ('service', 'com.galtenor.kxqp.utils.CKService'),
    ('activity', 'com.galtenor.kxqp.community.ui.AppDetailActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.setting.PermissionManagerActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.setting.ExpenseSwitchActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.setting.CustomizationServiceActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.make_money.BenefitsActivity'),
    ('activity', 'com.galtenor.kxqp.im.ui.VoiceRoomActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.photo_selector.PreviewActivity'),
    ('activity', 'com.galtenor.kxqp.gs.discover.common.ImagePreviewActivity'),
    ('activity', 'com.galtenor.kxqp.gs.record.RecordManagerActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.accelerate.VpnProxyActivity'),
    ('service', 'com.galtenor.kxqp.platforms.gameservice.PlatService'),
    ('activity', 'com.galtenor.kxqp.gs.ui.googlecard.MyCardActivity'),
    ('activity', 'com.galtenor.kxqp.ui.ForbiddenActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.legalalert.LegalActivity'),
    ('activity', 'com.mibelor.xapk.XapkInstallerActivity'),
    ('activity', 'com.galtenor.kxqp.ui.detail.strategy.StrategyDetailActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.login.LoginActivity'),
    ('activity', 'com.galtenor.kxqp.gs.ui.login.country.CountryActivity'),
    ('activity', 'com.galtenor.kxqp.gs.discover.circle.SubmitArticleActivity'),
]
# screens that show the one below through them
THEMES = {
    'com.galtenor.kxqp.gs.ui.novice.NoviceGuideActivity': '@android:style/Theme.Translucent.NoTitleBar',
    'com.mibelor.lysdk.app.StubActivity': '@android:style/Theme.Translucent.NoTitleBar',
    'com.galtenor.kxqp.gs.discover.comment.CommentActivity': '@android:style/Theme.Translucent.NoTitleBar',
    'com.galtenor.kxqp.gs.ui.legalalert.LegalActivity': '@android:style/Theme.Translucent.NoTitleBar',
    'com.galtenor.plugin.core.SliceCompatActivity': '@style/Theme.AppCompat.Light.NoActionBar',
}
# screens the code starts again to return to them: the open one comes to the front with the new intent
LAUNCH_MODES = {
    'com.galtenor.kxqp.gs.main.MainActivity': 'singleTask',
}
# receivers the system starts: their intent filters (the app's own actions are prefixed with its package name)
PKG = 'com.mibelor.ggspace.main'
RECEIVER_FILTERS = {
    'com.galtenor.kxqp.PackageActionsReceiver':
        ['android.intent.action.PACKAGE_ADDED', 'android.intent.action.PACKAGE_REMOVED', 'package'],
    'com.galtenor.kxqp.gs.receiver.InstallGameBroadCastReceiver':
        ['android.intent.action.PACKAGE_ADDED', 'android.intent.action.PACKAGE_REMOVED',
         'android.intent.action.PACKAGE_DATA_CLEARED', 'package'],
}
# screens that OpRouter (outvpn) opens: action INTERNAL_NAVIGATION on ourplay://page.op/<path>
ROUTES = {
    'com.galtenor.kxqp.gs.ui.setting.v2.SettingActivity2': '/setting',
    'com.galtenor.kxqp.community.ui.GameMallActivity': '/gameMall',
}
# components that other apps or the system call: exported, with their filters (actions, categories, <data> attributes)
CALLED = {
    'com.android.push.PushClickDispatcher':
        (['android.intent.action.VIEW'], ['android.intent.category.DEFAULT'],
         'android:scheme="zmpush" android:host="%s" android:path="/message"' % PKG),
    'com.galtenor.kxqp.gs.sdk.wx.AppRegister':
        (['com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP'], [], None),
    'com.android.push.huawei.HuaweiPushMessageReceiver': (['com.huawei.push.action.MESSAGING_EVENT'], [], None),
    'com.android.push.vivo.VivoPushMessageReceiver': (['com.vivo.pushclient.action.RECEIVE'], [], None),
}
# screens the app's own links open by a VIEW intent (<data> attributes)
VIEWS = {
    'com.galtenor.kxqp.community.ui.CommunityDetailActivity':
        'android:scheme="appscheme" android:host="community" android:path="/planetdetail"',
}
# screens the code starts by an implicit action of its own (new Intent("show_feedback"), ...)
ACTIONS = {
    'com.galtenor.kxqp.ui.FeedbackActivity': 'show_feedback',
    'com.galtenor.kxqp.ui.AboutActivity': 'show_about',
    'com.galtenor.kxqp.swipe.FoldActivity': 'show_fold',
    'com.galtenor.kxqp.ui.LockAppActivity': 'show_lock_app',
}
OWN_ACTIONS = {
    'com.galtenor.kxqp.PackageActionsReceiver': [PKG + '.SHORTCUT_ALARM', PKG + '.action.notifystatus'],
    'com.galtenor.kxqp.gs.receiver.InstallGameBroadCastReceiver': ['pre_add_game_uninstalled'],
}
entries = []
srcs = {}
providers = {}
lines = list(open(os.path.join(root, '..', 'shared', 'analysis', 'components.txt')))
lines += ['%s %s' % e for e in EXTRA]
for line in lines:
    if line.startswith('#') or not line.strip():
        continue
    kind, fqn = line.split()[:2]
    note = line.split('#', 1)[1] if '#' in line else ''
    if kind not in ('activity', 'service', 'receiver', 'provider'):
        continue
    if 'registered at runtime' in note or 'excluded' in note:
        continue
    if not in_build(fqn):
        continue
    src = open(os.path.join(root, 'src/main/java', fqn.split('$')[0].replace('.', '/') + ('.java' if os.path.exists(os.path.join(root, 'src/main/java', fqn.split('$')[0].replace('.', '/') + '.java')) else '.kt'))).read()
    if re.search(r'\babstract\s+class\s+' + fqn.split('.')[-1].split('$')[-1] + r'\b', src):
        continue
    entries.append((kind, fqn))
    srcs[fqn] = src
out = []
for kind, fqn in sorted(entries):
    name = fqn
    if fqn == 'com.galtenor.kxqp.ui.HelloActivity':
        out.append('        <activity android:name="%s" android:exported="true">\n            <intent-filter>\n'
                   '                <action android:name="android.intent.action.MAIN" />\n'
                   '                <category android:name="android.intent.category.LAUNCHER" />\n'
                   '            </intent-filter>\n        </activity>' % name)
    elif fqn in CALLED:
        actions, cats, data = CALLED[fqn]
        f = ''.join('                <action android:name="%s" />\n' % a for a in actions)
        f += ''.join('                <category android:name="%s" />\n' % c for c in cats)
        f += '                <data %s />\n' % data if data else ''
        out.append('        <%s android:name="%s" android:exported="true">\n            <intent-filter>\n%s'
                   '            </intent-filter>\n        </%s>' % (kind, name, f, kind))
    elif kind == 'activity' and ('.wxapi.' in fqn or '.douyin.DouYin' in fqn or fqn.endswith('AlipayMiniProgramCallbackActivity')):
        # the WeChat, Douyin and Alipay apps hand their results to these screens
        out.append('        <activity android:name="%s" android:exported="true" />' % name)
    elif kind == 'activity' and fqn in ROUTES:
        out.append('        <activity android:name="%s" android:exported="false">\n            <intent-filter>\n'
                   '                <action android:name="com.mibelor.ourplay.action.navigator.INTERNAL_NAVIGATION" />\n'
                   '                <category android:name="android.intent.category.DEFAULT" />\n'
                   '                <data android:scheme="ourplay" android:host="page.op" android:path="%s" />\n'
                   '            </intent-filter>\n        </activity>' % (name, ROUTES[fqn]))
    elif kind == 'activity' and (fqn in ACTIONS or fqn in VIEWS):
        data = '                <data %s />\n' % VIEWS[fqn] if fqn in VIEWS else ''
        out.append('        <activity android:name="%s" android:exported="false">\n            <intent-filter>\n'
                   '                <action android:name="%s" />\n'
                   '                <category android:name="android.intent.category.DEFAULT" />\n%s'
                   '            </intent-filter>\n        </activity>' % (name, ACTIONS.get(fqn, 'android.intent.action.VIEW'), data))
    elif kind == 'receiver' and fqn in RECEIVER_FILTERS:
        *actions, scheme = RECEIVER_FILTERS[fqn]
        f = ''.join('                <action android:name="%s" />\n' % a for a in actions)
        own = ''.join('                <action android:name="%s" />\n' % a for a in OWN_ACTIONS.get(fqn, []))
        out.append('        <receiver android:name="%s" android:exported="true">\n            <intent-filter>\n%s'
                   '                <data android:scheme="%s" />\n            </intent-filter>\n'
                   '            <intent-filter>\n%s            </intent-filter>\n        </receiver>' % (name, f, scheme, own))
    elif kind == 'provider' and fqn in PROVIDERS:
        out.append('        <provider android:name="%s" android:exported="false" %s' % (name, PROVIDERS[fqn]))
    elif kind == 'provider':
        print('provider needs a hand-written entry:', fqn, file=sys.stderr)
    elif kind == 'service' and re.search(r'extends\s+VpnService\b', srcs[fqn]):
        out.append('        <service android:name="%s" android:exported="false" android:permission="android.permission.BIND_VPN_SERVICE">\n'
                   '            <intent-filter>\n                <action android:name="android.net.VpnService" />\n'
                   '            </intent-filter>\n        </service>' % name)
    elif fqn in THEMES:
        out.append('        <%s android:name="%s" android:exported="false" android:theme="%s" />' % (kind, name, THEMES[fqn]))
    elif fqn in LAUNCH_MODES:
        out.append('        <%s android:name="%s" android:exported="false" android:launchMode="%s" />' % (kind, name, LAUNCH_MODES[fqn]))
    else:
        out.append('        <%s android:name="%s" android:exported="false" />' % (kind, name))
mf = os.path.join(root, 'src/main/AndroidManifest.xml')
m = open(mf).read()
start = '        <!-- components in the build -->\n'
end = '        <!-- end of components -->\n'
if start not in m:
    m = m.replace('    </application>', start + end + '    </application>')
a = m.index(start) + len(start); b = m.index(end)
m = m[:a] + ''.join(e + '\n' for e in out) + m[b:]
open(mf, 'w').write(m)
print(len(out), 'components declared')
