# Stand-in for the zrqdoctor app's API server: POST /api/<Method> (form fields -> JSON) and /ftproot files.
import base64, io, itertools, json, os, random, re, shutil, signal, sys, tempfile, threading, zipfile
from datetime import date, datetime, timedelta
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('ZRQ_PORT', 8686))
DATA = sys.argv[2] if len(sys.argv) > 2 else os.environ.get('ZRQ_DATA', os.path.join(HERE, 'data.json'))
HOST = '127.0.0.1:%d' % PORT
APK = 'zrqdoctor_v31.apk'
PNG = base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==')
LOCK = threading.Lock()
NEW_ID = itertools.count(9001)


class Err(Exception):
    pass


def now():
    return datetime.now().strftime('%Y-%m-%dT%H:%M:%S')


def norm(s):
    """'2026-1-5 9:30', '2026-01-05T09:30:00' or '2026-1-5' -> '2026-01-05T09:30:00'."""
    n = [int(x) for x in re.findall(r'\d+', s or '')]
    return '%04d-%02d-%02dT%02d:%02d:%02d' % tuple((n + [0, 0, 0])[:6]) if len(n) >= 3 else s


def rel(v):
    """Data file dates: '+1 09:30' = tomorrow 09:30, '-2 08:00' = two days ago, 'W3 14:00' = Wednesday of this week."""
    if isinstance(v, dict):
        return {k: rel(x) for k, x in v.items()}
    if isinstance(v, list):
        return [rel(x) for x in v]
    m = isinstance(v, str) and re.fullmatch(r'([+-]\d+|W\d) (\d\d:\d\d)', v)
    if not m:
        return v
    t = date.today()
    d = t - timedelta(days=t.weekday() - int(m[1][1]) + 1) if m[1][0] == 'W' else t + timedelta(days=int(m[1]))
    return d.isoformat() + 'T' + m[2] + ':00'


with open(DATA, encoding='utf-8') as f:
    S = rel(json.load(f))
FILES = tempfile.mkdtemp(prefix='zrq-ftproot-')  # uploads live here for this run only


# ---- helpers ----
def need(q, *names):
    for n in names:
        if q.get(n):
            return q[n]
    raise Err('缺少参数: ' + names[0])


def find(table, key, val, what):
    for r in S[table]:
        if r.get(key) == val:
            return r
    raise Err(what + '不存在')


def doctor(i):
    return find('doctors', 'ID', i, '医生')


def patient(i):
    return find('patients', 'PatientID', i, '患者')


def set_from(r, q, fields, dates=()):
    """Copies the sent fields into record r; a (field, key) pair stores field under another key."""
    for f in fields:
        k, key = (f, f) if isinstance(f, str) else f
        if k in q:
            r[key] = norm(q[k]) if k in dates else q[k]
    return r


def in_range(d, q):
    d = (d or '')[:10]
    return (not q.get('startTime') or d >= norm(q['startTime'])[:10]) and \
           (not q.get('endTime') or d <= norm(q['endTime'])[:10])


def new_id():
    return str(next(NEW_ID))


# ---- account ----
def GetVersionInfo(q):
    base = 'http://' + HOST
    return dict(domain=base, ip=HOST, ApiVersion='1.0', VersionAndroidD='31',
                ApkPathAndroidD=base + '/ftproot/apk/' + APK, commonFile=base + '/ftproot/common/')


def Login(q):
    name, pwd = need(q, 'loginName'), need(q, 'password')
    d = next((d for d in S['doctors'] if d['loginName'] == name), None)
    if not d or d['password'] != pwd:
        raise Err('用户名或密码错误')
    if q.get('loginType', '2') != '2':
        raise Err('该账号不是医生账号')
    return dict(password=d['chatPassword'], ID=d['ID'], UserID=d['UserID'])


def ForgetPwd(q):
    d = find('doctors', 'Mobile', need(q, 'Mobile'), '该手机号对应的账号')
    d['password'] = '%06d' % random.randrange(10 ** 6)
    print('SMS to %s: 新密码 %s' % (d['Mobile'], d['password']), file=sys.stderr, flush=True)
    return '新密码已发送', {}


def UpdatePwd(q):
    d = doctor(need(q, 'id'))
    if d['password'] != need(q, 'oldpwd'):
        raise Err('原密码错误')
    d['password'] = need(q, 'password')
    return '修改成功', {}


PROFILE = ['DrName', 'DrSex', 'Birthday', 'Email', 'ExpertPicture', 'ExpertTitle', 'ExpertDepartment',
           'ExpertGoodAt', 'ExpertProfile', 'OrgName']


def GetDoctorInfo(q):
    d = doctor(need(q, 'DoctorID'))
    return dict(List=[dict({k: d[k] for k in PROFILE}, DrID=d['ID'])])


def SaveDoctor(q):
    set_from(doctor(need(q, 'DrID')), q, PROFILE, ['Birthday'])
    return '保存成功', {}


# ---- patients and groups ----
def relation_out(r):
    g = next((g for g in S['groups'] if g['id'] == r['groupID']), None)
    return dict(r, groupName=g['groupName'] if g else '未分组')


def GetPatientfordoc(q):
    doctor(need(q, 'DoctorID'))
    return dict(List=[relation_out(r) for r in S['relations'] if r['drid'] == q['DoctorID']
                      and q.get('PatientID', r['patientID']) == r['patientID']])


def UpdatePatientfordoc(q):
    r = find('relations', 'id', need(q, 'id'), '患者关系')
    if 'groupID' in q:
        q['groupID'] = q['groupID'] or '0'  # '0' = ungrouped
        if q['groupID'] != '0' and find('groups', 'id', q['groupID'], '分组')['drid'] != r['drid']:
            raise Err('分组不存在')
    set_from(r, q, ['groupID', 'remark', 'status', 'nickname'])
    return '修改成功', {}


def GetPatientInfo(q):
    return dict(PatientInfo=patient(need(q, 'PatientID')))


def UpdatePatientInfo(q):
    set_from(patient(need(q, 'PatientID')), q, ['PatientName', 'PatientSex', 'Birthday', 'PicturePath',
             'Mobile', 'BornPlace', 'Job', 'CredNO', 'Nickname'], ['Birthday'])
    return '保存成功', {}


def GetPatientGroup(q):
    doctor(need(q, 'DoctorID'))
    return dict(List=[g for g in S['groups'] if g['drid'] == q['DoctorID']])


def SavePatientgroup(q):
    name, drid = need(q, 'groupName'), need(q, 'drid')
    doctor(drid)
    if any(g['groupName'] == name and g['drid'] == drid for g in S['groups']):
        raise Err('分组已存在')
    if q.get('id', '0') != '0':
        g = find('groups', 'id', q['id'], '分组')
        g['groupName'] = name
    else:
        g = dict(id=new_id(), groupName=name, drid=drid)
        S['groups'].append(g)
    return dict(ID=g['id'])


def DeletePatientgroup(q):
    g = find('groups', 'id', need(q, 'ID'), '分组')
    S['groups'].remove(g)
    for r in S['relations']:
        if r['groupID'] == g['id']:
            r['groupID'] = '0'
    return '删除成功', {}


def SendInvitationCode(q):
    mobile, drid = need(q, 'Mobile'), need(q, 'DoctorID')
    doctor(drid)
    if not re.fullmatch(r'1\d{10}', mobile):
        raise Err('手机号码格式不正确')
    mine = {r['patientID'] for r in S['relations'] if r['drid'] == drid}
    if any(p['Mobile'] == mobile and p['PatientID'] in mine for p in S['patients']):
        raise Err('该用户已是您的患者')
    code = '%06d' % random.randrange(10 ** 6)
    S['invites'].append(dict(Mobile=mobile, DoctorID=drid, Code=code, insertDate=now()))
    return '邀请码已发送', dict(Code=code)


# ---- records ----
FD = ['diagnose', 'ill', 'irritability', 'diagnoseNo', 'inHospitalNo']


def GetFirstDiagnose(q):
    pid = patient(need(q, 'PatientID'))['PatientID']
    r = next((r for r in S['firstDiagnose'] if r['PatientID'] == pid), None)
    return dict(FirstDiagnose=r or '')


def SaveFirstDiagnose(q):
    pid = patient(need(q, 'PatientID'))['PatientID']
    r = next((r for r in S['firstDiagnose'] if r['PatientID'] == pid), None)  # one per patient
    if not r:
        r = dict(id=new_id(), PatientID=pid)
        S['firstDiagnose'].append(r)
    set_from(r, q, FD)
    return dict(ID=r['id'])


def patient_list(table, key='patientID'):
    def get(q):
        pid = patient(need(q, 'PatientID'))['PatientID']
        return dict(List=[r for r in S[table] if r[key] == pid])
    return get


GetIllhistory = patient_list('ill')
GetFamilyhistory = patient_list('family')


def GetDiagnosehistory(q):
    pid = patient(need(q, 'PatientID'))['PatientID']
    return dict(List=[r for r in S['diagnoses'] if r['patientId'] == pid
                      and q.get('DoctorID', r['drid']) == r['drid']])


def SaveDiagnosehistory(q):
    pid, drid = patient(need(q, 'patientId', 'PatientID'))['PatientID'], doctor(need(q, 'drid'))['ID']
    r = dict(id=new_id(), patientId=pid, drid=drid,
             insert_date=norm(q.get('insert_date') or now()), remark=q.get('remark', ''), filePath=q.get('filePath', ''))
    S['diagnoses'].append(r)
    return dict(ID=r['id'])


# ---- follow-up plans ----
ITEMS = {'Drug': ('drugs', ['drugName', 'times', 'dose', ('Period', 'period')]),
         'Examine': ('examines', ['examineType', 'times']),
         'Revisit': ('revisits', ['visitTime', 'remark']),
         'Other': ('others', ['dtime', 'remark'])}
PRO = ['proName', 'proType', 'drid', ('PatientID', 'patientID'), 'life', 'lifeDesc', 'history', 'insertDate']


def GetPro(q):
    pid, drid, hist = need(q, 'PatientID'), q.get('DoctorID'), q.get('history', '-1')
    if pid != '0':  # '0' = the plan templates
        patient(pid)
    return dict(List=[p for p in S['pros'] if p['patientID'] == pid and (not drid or p['drid'] in ('0', drid))
                      and hist in ('-1', p['history'])])


def SavePro(q):
    need(q, 'proName')
    if q.get('id', '0') != '0':
        p = find('pros', 'id', q['id'], '方案')
    else:
        p = dict(id=new_id(), drid='0', patientID='0', proType='1', life='0', lifeDesc='0', history='0', insertDate=now())
        S['pros'].append(p)
    set_from(p, q, PRO, ['insertDate'])
    return dict(ID=p['id'])


def copy_pro(q, history):
    src = find('pros', 'id', need(q, 'ID'), '方案')
    pid = patient(need(q, 'PatientID'))['PatientID']
    p = dict(src, id=new_id(), patientID=pid, history=history, insertDate=now(),
             proName=q.get('proName') or src['proName'], drid=q.get('drid') or src['drid'])
    S['pros'].append(p)
    for table, _ in ITEMS.values():
        S[table] += [dict(r, id=new_id(), proID=p['id']) for r in S[table] if r['proID'] == src['id']]
    return p


def SaveAsPro(q):
    """Applies plan ID to the patient: a copy with its items becomes the current plan, older ones history."""
    pid = patient(need(q, 'PatientID'))['PatientID']
    old = [p for p in S['pros'] if p['patientID'] == pid and p['history'] == '0']
    p = copy_pro(q, '0')
    for o in old:
        o['history'] = '1'
    return dict(ID=p['id'])


def SaveAsProHistory(q):
    """Keeps a history copy of plan ID; the plan itself stays current and is edited next."""
    return dict(ID=copy_pro(q, '1')['id'])


def item_methods(kind, table, fields):
    def get(q):
        pro = find('pros', 'id', need(q, 'proID'), '方案')['id']
        return dict(List=[r for r in S[table] if r['proID'] == pro])

    def save(q):
        pro = find('pros', 'id', need(q, 'proID'), '方案')['id']
        if q.get('id', '0') != '0':
            r = find(table, 'id', q['id'], '方案项')
        else:
            r = dict(id=new_id())
            S[table].append(r)
        set_from(r, q, fields, ['visitTime', 'dtime'])['proID'] = pro
        return dict(ID=r['id'])

    def delete(q):
        S[table].remove(find(table, 'id', need(q, 'ID', 'id'), '方案项'))
        return '删除成功', {}
    globals().update({'GetPro' + kind: get, 'SavePro' + kind: save, 'DeletePro' + kind: delete})


for _k, (_t, _f) in ITEMS.items():
    item_methods(_k, _t, _f)


# ---- schedule ----
def remind_out(r):
    rel_ = next((x for x in S['relations'] if x['patientID'] == r.get('PatientID') and x['drid'] == r['drid']), None)
    return dict(r, patientAccount=rel_['patientAccount'], nickname=rel_['nickname']) if rel_ else r


def GetRemind(q):
    if q.get('doDP') == '1':
        rows = [r for r in S['reminds'] if r.get('PatientID') == patient(need(q, 'PatientID'))['PatientID']]
    else:
        rows = [r for r in S['reminds'] if r['drid'] == doctor(need(q, 'DoctorID'))['ID']]
    st = q.get('doStatus', '-1')
    rows = [r for r in rows if st in ('-1', r['status']) and in_range(r['shouldDoTime'], q)]
    return dict(List=[remind_out(r) for r in sorted(rows, key=lambda r: r['shouldDoTime'])])


def SaveRemind(q):
    drid = doctor(need(q, 'drid'))['ID']
    need(q, 'title'), need(q, 'shouldDoTime')
    if q.get('PatientID'):
        patient(q['PatientID'])
    if q.get('ID', '0') != '0':
        r = find('reminds', 'id', q['ID'], '日程')
    else:
        r = dict(id=new_id(), sourceID='0', proType='8', status='0', checkType='2', remark='')
        S['reminds'].append(r)
    set_from(r, q, ['PatientID', 'title', 'remark', 'checkType', 'shouldDoTime', 'remindTime'],
             ['shouldDoTime', 'remindTime'])
    r['drid'] = drid
    r.setdefault('remindTime', r['shouldDoTime'])
    return dict(ID=r['id'])


def DeleteRemind(q):
    S['reminds'].remove(find('reminds', 'id', need(q, 'ID'), '日程'))
    return '删除成功', {}


def NoDoTask(q):
    """Per patient, the undone reminders whose day is already past."""
    drid, today = doctor(need(q, 'DoctorID'))['ID'], date.today().isoformat()
    out = {}
    for r in sorted(S['reminds'], key=lambda r: r['shouldDoTime']):
        if r['drid'] == drid and r.get('PatientID') and r['status'] == '0' and r['shouldDoTime'][:10] < today:
            t = out.setdefault(r['PatientID'], dict(patientID=r['PatientID'], nickname=remind_out(r).get('nickname', ''),
                                                    noDoTasks=[]))
            t['noDoTasks'].append('%s(%s)' % (r['title'], r['shouldDoTime'][5:16].replace('T', ' ')))
    return dict(List=[dict(t, noDoTasks='；'.join(t['noDoTasks'])) for t in out.values()])


# ---- monitoring ----
def readings(table, pk, ak, dk):
    def get(q):
        pid, ab = patient(need(q, 'PatientID'))['PatientID'], q.get('abnormal', '-1')
        rows = [r for r in S[table] if r[pk] == pid and ab in ('-1', r[ak]) and in_range(r[dk], q)]
        return dict(List=sorted(rows, key=lambda r: r[dk]))
    return get


GetBloodSugarList = readings('sugar', 'patientID', 'abnormal', 'createDate')
GetECGList = readings('bp', 'PatientId', 'Abnormal', 'CreateDate')


def SaveECG(q):
    """Stores a blood pressure reading; answers this verdict (0 normal, 1 low, 2 high) and the previous one."""
    pid = patient(need(q, 'PatientId', 'PatientID'))['PatientID']
    sys_, dia = int(need(q, 'InPressure')), int(need(q, 'OutPressure'))
    ab = '2' if sys_ >= 140 or dia >= 90 else '1' if sys_ < 90 or dia < 60 else '0'
    prev = [r for r in S['bp'] if r['PatientId'] == pid]
    pre = max(prev, key=lambda r: r['CreateDate'])['Abnormal'] if prev else '-1'
    r = set_from(dict(id=new_id(), PatientId=pid, CreateDate=now(), Rate='', Period='1', Remarks='', HasRate='0'),
                 q, ['Rate', 'Period', 'Remarks', 'HasRate', 'CreateDate'], ['CreateDate'])
    r.update(InPressure=str(sys_), OutPressure=str(dia), Abnormal=ab)
    S['bp'].append(r)
    msg = '这次测量结果' + {'0': '正常', '1': '偏低', '2': '偏高'}[ab] + ','
    if pre in ('1', '2') and ab == '0':
        msg += '与上次相比，您的身体指标有改善，请继续保持'
    elif pre == '0' and ab != '0':
        msg += '与上次相比，您的身体指标较差，请注意您的生活方式或联系医生'
    return msg, dict(ID=r['id'], thisAbnormal=ab, preAbnormal=pre)


def SaveElectrocardiogram(q):
    pid = patient(need(q, 'patientID', 'PatientID'))['PatientID']
    res = q.get('result', '')
    r = dict(id=new_id(), patientID=pid, userID=q.get('userID', ''), picUrl=need(q, 'picUrl'), result=res,
             isAnalyze='1' if res else '0', insertDate=now())
    S['ecg'].append(r)
    return dict(ID=r['id'])


def GetHealthInfoEBH(q):
    v = S['ebh'].get(patient(need(q, 'PatientID'))['PatientID'])
    inner = dict(isError='false', status='200', data=json.dumps({k: x.replace('T', ' ') for k, x in v.items()},
                 ensure_ascii=False)) if v else dict(isError='true', status='404', data='{}')
    return dict(HealthInfoEBH=inner)


API = {k: v for k, v in list(globals().items()) if k[0].isupper() and callable(v) and not isinstance(v, type)}


# ---- HTTP ----
def text(v):
    return v if isinstance(v, str) else json.dumps(v, ensure_ascii=False)


def call(method, q):
    fn = API.get(method)
    if not fn:
        return None
    try:
        with LOCK:
            out = fn(q)
        msg, data = out if isinstance(out, tuple) else ('成功', out)
        return dict(resultCode=1, msg=msg, data={k: text(v) for k, v in data.items()})
    except (Err, ValueError) as e:
        msg = str(e) if isinstance(e, Err) else '参数格式错误'
        return dict(resultCode=0, msg=msg, data=dict(Msg=msg))


def file_path(url):
    parts = unquote(url.split('?')[0]).split('/')
    if len(parts) != 4 or parts[1] != 'ftproot' or any(p in ('', '.', '..') for p in parts[2:]):
        return None
    return os.path.join(FILES, parts[2], parts[3])


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype='application/json; charset=utf-8'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def do_POST(self):
        q = {k: v[-1] for k, v in parse_qs(self.body().decode('utf-8'), keep_blank_values=True).items()}
        res = self.path.startswith('/api/') and call(self.path[5:].split('?')[0], q)
        if res:
            self.send(200, json.dumps(res, ensure_ascii=False).encode('utf-8'))
        else:
            self.send(404, b'{"resultCode":0,"msg":"no such method"}')

    def do_PUT(self):
        p = file_path(self.path)
        if not p:
            return self.send(400, b'bad path', 'text/plain')
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as f:
            f.write(self.body())
        self.send(200, b'ok', 'text/plain')

    def do_GET(self):
        p = file_path(self.path)
        if not p or not os.path.isfile(p):
            return self.send(404, b'not found', 'text/plain')
        with open(p, 'rb') as f:
            data = f.read()
        ctype = 'application/vnd.android.package-archive' if p.endswith('.apk') else \
            'image/png' if data[:4] == PNG[:4] else 'application/octet-stream'
        self.send(200, data, ctype)

    do_HEAD = do_GET

    def log_message(self, *a):
        pass


def seed():
    """The picture files the data names, and the update apk (a small zip)."""
    for name in S['files']:
        os.makedirs(os.path.dirname(file_path('/ftproot/' + name)), exist_ok=True)
        with open(file_path('/ftproot/' + name), 'wb') as f:
            f.write(PNG)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        z.writestr('AndroidManifest.xml', 'stand-in update package, version 31')
    os.makedirs(os.path.join(FILES, 'apk'), exist_ok=True)
    with open(os.path.join(FILES, 'apk', APK), 'wb') as f:
        f.write(buf.getvalue())


if __name__ == '__main__':
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        seed()
        srv = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
        print('API stand-in listening on ' + HOST, flush=True)
        srv.serve_forever()
    finally:
        shutil.rmtree(FILES, ignore_errors=True)
