#!/usr/bin/env python3
"""Stand-in for the CDISC CORE rules engine command line (stubs/cdisc-rules-engine/core.py).

This is NOT the CDISC CORE engine. It is a small replacement, Python 3 standard library only,
that answers the command line COREValidator builds:

  core.py validate [-cs] -s STD -v VER -d DATA_DIR -o REPORT [-p percents|bar|disabled]
                   -of JSON [-of XLSX] [-dxp DEFINE -dv VER] [-r ID]... | [-er ID]... [-lr FILE]...
                   [--meddra DIR] [--whodrug DIR]

It does the work in a minimal way:
 1. reads rules_list.json (or custom_rules.json with -cs) beside this script, both UTF-16 and in
    the structure CORERulesFileReader reads; with -lr it reads the given JSON rule files instead;
 2. keeps the rules whose standards match STD/VER, then applies -r / -er;
 3. evaluates each rule's "conditions" on every record of each Dataset-JSON file (.json, .ndjson)
    in DATA_DIR; a record for which the conditions hold is a violation;
 4. prints progress as bare integers 0-100 (with -p percents);
 5. writes REPORT.json with Conformance_Details, Dataset_Details, Issue_Summary, Issue_Details,
    Rules_Report and results_data; with -of XLSX also REPORT.xlsx, a one-sheet workbook with a
    row per issue (the fields of Issue_Details).

Rule conditions: {"all": [...]}, {"any": [...]}, {"not": {...}} or a single check
{"operator": OP, "value": {"target": VAR, "comparator": X}}. A comparator that names a column
of the dataset means that column's value. Operators: empty, non_empty, equal_to, not_equal_to,
is_contained_by, is_not_contained_by, greater_than, greater_than_or_equal_to, less_than,
less_than_or_equal_to, matches_regex, not_matches_regex, exists, not_exists.

A rule with "dictionary": "MedDRA" or "WHODrug" is a violation only where the value of its
variable is not a term of that dictionary: the preferred terms of pt.asc ($-separated, term in
the second field) in the --meddra folder, or the drug names of drug_names.txt (one a line) in the
--whodrug folder. Without that folder the rule is skipped.
"""
import datetime
import json
import os
import re
import sys
import time
import zipfile
from xml.sax.saxutils import escape


def read_rules_file(path):
    with open(path, "rb") as f:
        raw = f.read()
    for enc in ("utf-16", "utf-8-sig"):
        try:
            text = raw.decode(enc)
            data = json.loads(text)
            return data if isinstance(data, list) else [data]
        except (UnicodeError, ValueError):
            continue
    raise ValueError("cannot read rules file " + path)


def norm(s):
    return str(s).lower().replace("-", "").replace(".", "").replace("_", "")


def rule_standards(rule):
    found = []
    for st in rule.get("standards", []):
        found.append((st.get("Name"), st.get("Version")))
    for auth in rule.get("authorities", []):
        for st in auth.get("Standards", []):
            found.append((st.get("Name"), st.get("Version")))
    return found


def rule_applies_to_standard(rule, std, ver):
    return any(norm(n) == norm(std) and norm(v) == norm(ver) for n, v in rule_standards(rule))


def rule_message(rule):
    msgs = [a.get("params", {}).get("message") for a in rule.get("actions", [])]
    return "\n".join(m for m in msgs if m)


def read_dataset(path):
    """Returns (name, label, column names, rows) of a Dataset-JSON 1.0/1.1 or NDJSON file."""
    with open(path, "r", encoding="utf-8-sig") as f:
        if path.lower().endswith(".ndjson"):
            lines = [l for l in f.read().splitlines() if l.strip()]
            meta = json.loads(lines[0])
            rows = [json.loads(l) for l in lines[1:]]
            return meta.get("name"), meta.get("label"), [c["name"] for c in meta["columns"]], rows
        data = json.load(f)
    if "columns" in data:
        return data.get("name"), data.get("label"), [c["name"] for c in data["columns"]], data.get("rows", [])
    section = data.get("clinicalData") or data.get("referenceData") or {}
    for ig in section.get("itemGroupData", {}).values():
        return ig.get("name"), ig.get("label"), [i["name"] for i in ig["items"]], ig.get("itemData", [])
    raise ValueError("no dataset in " + path)


def is_empty(v):
    return v is None or (isinstance(v, str) and v.strip() == "")


def to_number(v):
    try:
        return float(v)
    except (TypeError, ValueError):
        return None


def compare(a, b, op):
    na, nb = to_number(a), to_number(b)
    if na is not None and nb is not None:
        a, b = na, nb
    elif is_empty(a) or is_empty(b):
        return False
    else:
        a, b = str(a), str(b)
    if op == "greater_than":
        return a > b
    if op == "greater_than_or_equal_to":
        return a >= b
    if op == "less_than":
        return a < b
    return a <= b


def same(a, b):
    na, nb = to_number(a), to_number(b)
    if na is not None and nb is not None:
        return na == nb
    return ("" if a is None else str(a)) == ("" if b is None else str(b))


def check(cond, record, columns):
    """Evaluates one condition tree on one record (a dict of column name -> value)."""
    if "all" in cond:
        return all(check(c, record, columns) for c in cond["all"])
    if "any" in cond:
        return any(check(c, record, columns) for c in cond["any"])
    if "not" in cond:
        return not check(cond["not"], record, columns)
    op = cond["operator"]
    value = cond.get("value", {})
    target = value.get("target")
    if op == "exists":
        return target in columns
    if op == "not_exists":
        return target not in columns
    v = record.get(target)
    comp = value.get("comparator")
    if isinstance(comp, str) and comp in columns:
        comp = record.get(comp)
    if op == "empty":
        return is_empty(v)
    if op == "non_empty":
        return not is_empty(v)
    if op == "equal_to":
        return same(v, comp)
    if op == "not_equal_to":
        return not same(v, comp)
    if op in ("is_contained_by", "is_not_contained_by"):
        inside = any(same(v, c) for c in (comp if isinstance(comp, list) else [comp]))
        return inside if op == "is_contained_by" else not inside
    if op in ("greater_than", "greater_than_or_equal_to", "less_than", "less_than_or_equal_to"):
        return compare(v, comp, op)
    if op in ("matches_regex", "not_matches_regex"):
        m = v is not None and re.match(str(comp), str(v)) is not None
        return m if op == "matches_regex" else not m
    raise ValueError("unknown operator " + op)


def targets(cond):
    if "all" in cond or "any" in cond:
        return [t for c in cond.get("all", cond.get("any")) for t in targets(c)]
    if "not" in cond:
        return targets(cond["not"])
    t = cond.get("value", {}).get("target")
    return [] if t is None else [(t, cond["operator"] in ("exists", "not_exists"))]


def rule_applies_to_domain(rule, domain):
    """A dataset (e.g. AE, or the split LBCH) matches by its name or its first two letters."""
    domains = rule.get("domains") or {}
    include = domains.get("Include", ["ALL"])
    exclude = domains.get("Exclude", [])
    names = (domain, domain[:2])
    if any(n in exclude for n in names):
        return False
    return "ALL" in include or any(n in include for n in names)


def read_dictionary(name, folder):
    """The terms of a MedDRA (pt.asc) or WHODrug (drug_names.txt) dictionary folder."""
    with open(os.path.join(folder, "pt.asc" if name == "MedDRA" else "drug_names.txt"), encoding="utf-8") as f:
        lines = [l.strip() for l in f if l.strip()]
    return {l.split("$")[1] for l in lines} if name == "MedDRA" else set(lines)


def write_xlsx(path, issues):
    """Writes a minimal .xlsx: one sheet, a header row, then one row per issue."""
    fields = ["core_id", "message", "executability", "dataset", "USUBJID", "row", "SEQ", "variables", "values", "severity"]

    def cell(ref, v):
        if isinstance(v, (int, float)) and not isinstance(v, bool):
            return '<c r="%s"><v>%s</v></c>' % (ref, v)
        text = ", ".join(v) if isinstance(v, list) else "" if v is None else str(v)
        return '<c r="%s" t="inlineStr"><is><t>%s</t></is></c>' % (ref, escape(text))
    rows = [fields] + [[i.get(f) for f in fields] for i in issues]
    sheet = "".join('<row r="%d">%s</row>' % (n, "".join(cell(chr(65 + j) + str(n), v) for j, v in enumerate(r)))
                    for n, r in enumerate(rows, start=1))
    head = '<?xml version="1.0" encoding="UTF-8" standalone="yes"?>\n'
    ns = 'xmlns="http://schemas.openxmlformats.org/'
    rel = ns + 'package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/'
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("[Content_Types].xml", head + '<Types ' + ns + 'package/2006/content-types">'
                   '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
                   '<Default Extension="xml" ContentType="application/xml"/>'
                   '<Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/>'
                   '<Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/></Types>')
        z.writestr("_rels/.rels", head + '<Relationships ' + rel + 'officeDocument" Target="xl/workbook.xml"/></Relationships>')
        z.writestr("xl/workbook.xml", head + '<workbook ' + ns + 'spreadsheetml/2006/main" xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships">'
                   '<sheets><sheet name="Issue Details" sheetId="1" r:id="rId1"/></sheets></workbook>')
        z.writestr("xl/_rels/workbook.xml.rels", head + '<Relationships ' + rel + 'worksheet" Target="worksheets/sheet1.xml"/></Relationships>')
        z.writestr("xl/worksheets/sheet1.xml", head + '<worksheet ' + ns + 'spreadsheetml/2006/main"><sheetData>' + sheet + '</sheetData></worksheet>')


def parse_args(argv):
    opts = {"r": [], "er": [], "lr": [], "of": [], "cs": False, "p": "bar"}
    if not argv or argv[0] != "validate":
        raise SystemExit("usage: core.py validate -s STD -v VER -d DATA_DIR -o REPORT ...")
    i = 1
    while i < len(argv):
        a = argv[i]
        if a == "-cs":
            opts["cs"] = True
            i += 1
            continue
        key = a.lstrip("-")
        val = argv[i + 1]
        if key in ("r", "er", "lr", "of"):
            opts[key].append(val)
        else:
            opts[key] = val
        i += 2
    return opts


def main(argv):
    started = time.time()
    opts = parse_args(argv)
    here = os.path.dirname(os.path.abspath(__file__))
    std, ver = opts["s"], opts["v"]
    percents = opts.get("p") == "percents"

    def progress(p):
        if percents:
            print(int(p), flush=True)

    progress(0)
    if opts["lr"]:
        rules = []
        for f in opts["lr"]:
            if f.lower().endswith(".json"):
                rules += read_rules_file(f)
            else:
                print("Local rule file " + f + " skipped: this stand-in reads JSON rule files only", flush=True)
    else:
        rules = read_rules_file(os.path.join(here, "custom_rules.json" if opts["cs"] else "rules_list.json"))
        rules = [r for r in rules if rule_applies_to_standard(r, std, ver)]
        if opts["r"]:
            rules = [r for r in rules if r["core_id"] in opts["r"]]
        rules = [r for r in rules if r["core_id"] not in opts["er"]]

    data_dir = opts["d"]
    files = sorted(f for f in os.listdir(data_dir) if f.lower().endswith((".json", ".ndjson")))
    datasets = []
    for f in files:
        path = os.path.join(data_dir, f)
        name, label, columns, rows = read_dataset(path)
        datasets.append({"filename": f, "path": path, "name": (name or f.split(".")[0]).upper(),
                         "label": label or "", "columns": columns,
                         "records": [dict(zip(columns, r)) for r in rows]})

    results_data, issue_details, issue_summary, rules_report = [], [], [], []
    steps = max(1, len(rules) * max(1, len(datasets)))
    done = 0
    folders = {"MedDRA": opts.get("meddra"), "WHODrug": opts.get("whodrug")}
    for rule in rules:
        message = rule_message(rule)
        dictionary = rule.get("dictionary")
        terms = read_dictionary(dictionary, folders[dictionary]) if folders.get(dictionary) else None
        severity = rule.get("severity", "error")
        results = []
        for ds in datasets:
            done += 1
            progress(100 * done // steps if done < steps else 99)
            domain = ds["name"]
            if not rule_applies_to_domain(rule, domain):
                results.append({"domain": domain, "executionStatus": "skipped", "message": "rule not applicable to dataset",
                                "variables": [], "errors": []})
                continue
            if dictionary and terms is None:
                results.append({"domain": domain, "executionStatus": "skipped",
                                "message": "no " + dictionary + " folder given (--" + dictionary.lower() + ")",
                                "variables": [], "errors": []})
                continue
            cond = rule.get("conditions", {})
            variables = []
            for t, is_existence in targets(cond):
                if t not in variables:
                    variables.append(t)
            missing = [t for t, is_existence in targets(cond) if not is_existence and t not in ds["columns"]]
            if missing:
                results.append({"domain": domain, "executionStatus": "skipped",
                                "message": "Variables not in dataset: " + ", ".join(missing),
                                "variables": variables, "errors": []})
                continue
            errors = []
            for row_number, record in enumerate(ds["records"], start=1):
                if check(cond, record, ds["columns"]) and (terms is None or any(record.get(v) not in terms for v in variables)):
                    value = {v: (record.get(v) if v in ds["columns"] else "Not in dataset") for v in variables}
                    seq = next((record[c] for c in ds["columns"] if c.endswith("SEQ") and c != "ITEMGROUPDATASEQ"), None)
                    errors.append({"value": value, "dataset": ds["filename"], "row": row_number,
                                   "USUBJID": record.get("USUBJID", ""), "SEQ": seq})
            results.append({"domain": domain, "executionStatus": "success", "message": message,
                            "variables": variables, "errors": errors})
            if errors:
                issue_summary.append({"core_id": rule["core_id"], "message": message,
                                      "dataset": ds["filename"], "issues": len(errors)})
                for e in errors:
                    issue_details.append({"core_id": rule["core_id"], "message": message,
                                          "executability": rule.get("executability", ""),
                                          "dataset": ds["filename"], "USUBJID": e["USUBJID"], "row": e["row"],
                                          "SEQ": e["SEQ"], "variables": variables,
                                          "values": ["" if e["value"][v] is None else str(e["value"][v]) for v in variables],
                                          "severity": severity})
        results_data.append({"id": rule["core_id"], "executability": rule.get("executability", ""),
                             "execution_status": "success", "severity": severity, "results": results})
        rules_report.append({"core_id": rule["core_id"], "version": "1",
                             "cdisc_rule_id": rule["core_id"], "fda_rule_id": "", "message": message,
                             "status": "SUCCESS"})

    report = {
        "Conformance_Details": {
            "CORE_Engine_Version": "stand-in",
            "Report_Generation": datetime.datetime.now().isoformat(timespec="seconds"),
            "Total_Runtime": "%.2f seconds" % (time.time() - started),
            "Standard": std.upper(),
            "Version": "V" + ver.replace("-", "."),
            "CT_Version": "",
            "Define_XML_Version": opts.get("dv", ""),
            "data_path": os.path.abspath(data_dir),
        },
        "Dataset_Details": [{"filename": d["filename"], "label": d["label"], "path": d["path"],
                             "modification_date": datetime.datetime.fromtimestamp(os.path.getmtime(d["path"])).isoformat(timespec="seconds"),
                             "size_kb": round(os.path.getsize(d["path"]) / 1024, 3),
                             "length": len(d["records"])} for d in datasets],
        "Issue_Summary": issue_summary,
        "Issue_Details": issue_details,
        "Rules_Report": rules_report,
        "results_data": results_data,
    }
    out = opts["o"] + ".json"
    os.makedirs(os.path.dirname(os.path.abspath(out)), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        json.dump(report, f, indent=2)
    if [f for f in opts["of"] if f.upper() == "XLSX"]:
        write_xlsx(opts["o"] + ".xlsx", issue_details)
    progress(100)
    print("Output: " + out, flush=True)


if __name__ == "__main__":
    main(sys.argv[1:])
